/*
 * Groups objects borrowed from a shared ObjectsFactory so they can be returned together. A Session
 * is itself a pooled FactoryObject, and its factoryIndex is maintained by the factory that pools
 * it. getObject records each allocation in allocatedObjects, and free hands them all back.
 */
package com.garvofen.decoder.common.optimization;

public class Session implements FactoryObject {
    protected FactoryObject[] allocatedObjects;
    protected int load;
    protected ObjectsFactory objectSource;
    protected int factoryIndex;
     
    protected void init(int factoryIndex,int objectsPerSession,ObjectsFactory objectSource)
    {
        allocatedObjects = new FactoryObject[objectsPerSession];
        setFactoryIndex(factoryIndex);
        this.objectSource = objectSource; 
    }

    /**
     * Takes one object from objectSource and records it; taking more than objectsPerSession
     * objects throws an IllegalStateException.
     */
    protected FactoryObject getObject()
    {
        try{
            if(load >= allocatedObjects.length) throw new IllegalStateException("Session is overloaded...");
            FactoryObject result = objectSource.getObject();
            allocatedObjects[load] = result;
            load++;
            return result;            
        }catch(ArrayIndexOutOfBoundsException e){
            throw new IllegalStateException("Session is overloaded...");
        }        
    }

    public void free()
    {
        for(int i=0;i<load;i++){
            objectSource.freeObject(allocatedObjects[i]);
        }
        load=0;
    }

    /**
     * Forgets the recorded allocations without returning them to objectSource;
     * SessionsFactory.reset calls this for every session still in use.
     */
    protected void reset()
    {
        load = 0;
    }

    public int getFactoryIndex()
    {
        return factoryIndex ;
    }


    public void setFactoryIndex(int factoryIndex)
    {
        this.factoryIndex = factoryIndex;
    }

}
