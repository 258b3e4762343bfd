/*
 * This application object stores itself in a static field when it is constructed and owns one
 * AsyncTaskManager, so any code can reach that manager through getInstance().
 */
package com.garvofen.one.asynctaskmanager;

import com.garvofen.switcher.ApplicationBase;

public class ApplicationSyncTaskInstance extends ApplicationBase
{
    private static ApplicationSyncTaskInstance applicationSyncTaskInstance;
    private IAsyncTaskManager mAsyncTaskManager;

    public ApplicationSyncTaskInstance()
    {
    	super();
		
    	// Until this object has been constructed, getInstance() returns null.
    	applicationSyncTaskInstance = this;
		
    	mAsyncTaskManager = new AsyncTaskManager();
    }
	
    public IAsyncTaskManager getAsyncTaskManager()
    {
        return mAsyncTaskManager;
    }
    
    public static ApplicationSyncTaskInstance getInstance()
    {
    	return applicationSyncTaskInstance;
    }
}
