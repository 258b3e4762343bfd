/*
 * Keeps the running AsyncTaskEx instances per screen class, so that a screen recreated after a
 * configuration change finds the tasks that its previous instance started. A task is attached to
 * the activity that adds it, detached when that activity saves its state, and attached again to
 * the new instance that restores it.
 */
package com.garvofen.one.asynctaskmanager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsyncTaskManager implements IAsyncTaskManager
{
    private final Map<Class<?>, List<AsyncTaskEx<?, ?, ?>>> mTasks = new HashMap<Class<?>, List<AsyncTaskEx<?, ?, ?>>>();

    @Override
    public synchronized void addAsyncTask(Activity callerActivity, AsyncTaskEx<?, ?, ?> asyncTaskToAdd)
    {
        List<AsyncTaskEx<?, ?, ?>> tasks = mTasks.get(callerActivity.getClass());
        if (tasks == null)
        {
            tasks = new ArrayList<AsyncTaskEx<?, ?, ?>>();
            mTasks.put(callerActivity.getClass(), tasks);
        }
        tasks.add(asyncTaskToAdd);
        asyncTaskToAdd.setActivity(callerActivity);
    }

    @Override
    public synchronized void removeAsyncTask(AsyncTaskEx<?, ?, ?> asyncTaskToRemove)
    {
        for (List<AsyncTaskEx<?, ?, ?>> tasks : mTasks.values())
        {
            tasks.remove(asyncTaskToRemove);
        }
    }

    @Override
    public int getAsyncTasksCount(Activity callerActivity)
    {
        return getRunningTasks(callerActivity).size();
    }

    @Override
    public void attachAsyncTasksToActivity(Activity callerActivity)
    {
        for (AsyncTaskEx<?, ?, ?> task : getRunningTasks(callerActivity))
        {
            task.setActivity(callerActivity);
        }
    }

    @Override
    public void detachAsyncTasksFromActivity(Activity callerActivity)
    {
        for (AsyncTaskEx<?, ?, ?> task : getRunningTasks(callerActivity))
        {
            task.setActivity(null);
        }
    }

    @Override
    public synchronized List<AsyncTaskEx<?, ?, ?>> getRunningTasks(Activity activity)
    {
        List<AsyncTaskEx<?, ?, ?>> tasks = mTasks.get(activity.getClass());
        return new ArrayList<AsyncTaskEx<?, ?, ?>>(tasks == null ? new ArrayList<AsyncTaskEx<?, ?, ?>>() : tasks);
    }
}
