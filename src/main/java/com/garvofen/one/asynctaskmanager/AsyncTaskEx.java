/*
 * This AsyncTask base class registers itself with an IAsyncTaskManager when it starts and
 * unregisters when it finishes or is cancelled, so the manager can track tasks per activity. The
 * activity passed to the constructor is used only for that registration. The activity the task
 * works with is set later through setActivity, which calls attach and detach hooks that subclasses
 * override.
 */
package com.garvofen.one.asynctaskmanager;

import android.app.Activity;
import android.os.AsyncTask;

public abstract class AsyncTaskEx<TParams, TProgress, TResult> extends AsyncTask<TParams, TProgress, TResult>
{
    private IAsyncTaskManager mAsyncTaskManager = null;
    private Activity mActivityAttachTo = null;
    private Activity mActivity = null;
	
	public AsyncTaskEx(IAsyncTaskManager asyncTaskManager, Activity activity)
	{
		super();

		mAsyncTaskManager = asyncTaskManager;
        // The working activity stays null until someone calls setActivity.
        mActivity = null;
        mActivityAttachTo = activity;
	}

    @Override
    protected void onPreExecute()
    {
        mAsyncTaskManager.addAsyncTask(mActivityAttachTo, this);
        // The reference is dropped once registration is done, so the task keeps no link to the
        // starting activity.
        mActivityAttachTo = null;
    }

	@Override
	protected void onPostExecute(TResult result)
	{
        mAsyncTaskManager.removeAsyncTask(this);
	}

	@Override
	protected void onCancelled()
	{
        mAsyncTaskManager.removeAsyncTask(this);
	}

    /**
     * Synchronized so that getActivity sees a consistent value when it runs on another thread.
     */
    public synchronized void setActivity(Activity activity)
    {
        Activity prevActivity = mActivity;

        // Passing the same activity again does nothing. Passing null calls onActivityDetached with
        // the previous activity. Passing a non-null activity calls only onActivityAttached, even
        // when it replaces a different activity.
        if(this.mActivity != activity)
        {
            mActivity = activity;

            if(mActivity == null)
            {
                onActivityDetached(prevActivity);
            }
            else
            {
                onActivityAttached(activity);
            }
        }
    }
    
    public synchronized Activity getActivity()
    {
    	return mActivity;
    }

    protected void onActivityAttached(Activity attachedActivity)
    {}

    protected void onActivityDetached(Activity detachedActivity)
    {}
}
