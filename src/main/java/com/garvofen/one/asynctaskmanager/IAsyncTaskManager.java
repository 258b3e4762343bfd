/*
 * Contract for a registry that tracks running AsyncTaskEx instances per activity and can attach
 * them to an activity, detach them from it, count them or list them.
 */
package com.garvofen.one.asynctaskmanager;

import android.app.Activity;

import java.util.List;

public interface IAsyncTaskManager
{
    /**
     * AsyncTaskEx calls this from onPreExecute, with the activity it was constructed with.
     */
    void addAsyncTask(Activity callerActivity, AsyncTaskEx<?, ?, ?> asyncTaskToAdd);
    void removeAsyncTask(AsyncTaskEx<?, ?, ?> asyncTaskToRemove);
    int getAsyncTasksCount(Activity callerActivity);
    void attachAsyncTasksToActivity(Activity callerActivity);
    void detachAsyncTasksFromActivity(Activity callerActivity);

    List<AsyncTaskEx<?, ?, ?>> getRunningTasks(Activity activity);
}
