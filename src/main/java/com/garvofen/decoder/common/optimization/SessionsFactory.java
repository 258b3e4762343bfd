/*
 * Pools Session objects, each created with the per-session capacity and the shared object factory
 * it draws from.
 */
package com.garvofen.decoder.common.optimization;

public abstract class SessionsFactory extends ObjectsFactory{

    protected ObjectsFactory objectsSource;
    protected int objectsPerSession; 
    
    public void init(int sessionsPerFactory,int objectsPerSession,ObjectsFactory objectsSource)
    {
        // Both fields must be set before super.init, because it creates every session through
        // getNewObjectInstance, which reads them.
        this.objectsPerSession = objectsPerSession;
        this.objectsSource = objectsSource;
        super.init(sessionsPerFactory);
    }
    
    /**
     * Returns the session to this pool first, then returns every object it borrowed to
     * objectsSource.
     */
    public void freeSession(Session session)
    {
        freeObject(session);
        session.free();
    }
    
    /**
     * Clears the bookkeeping of each session still in use before marking all sessions free.
     */
    public void reset()
    {
        for(int i=0;i<objectsInUse;i++){
            ((Session)objects[i]).reset();
        }
        super.reset();
    }
    
    protected FactoryObject getNewObjectInstance(int factoryIndex)
    {
        return getNewObjectInstance(factoryIndex,objectsPerSession,objectsSource);
    }

    protected abstract FactoryObject getNewObjectInstance(int factoryIndex,int objectsPerSession,ObjectsFactory objSource);
}
