/*
 * Pools a fixed number of preallocated FactoryObject instances. The objects array stays
 * partitioned: slots below objectsInUse are handed out and the rest are free. Each object's
 * factory index tracks its current slot, so freeing takes constant time. Subclasses must call init
 * before use and supply instances through getNewObjectInstance.
 */
package com.garvofen.decoder.common.optimization;

public abstract class ObjectsFactory {
    
    public FactoryObject[] objects;
    protected int objectsInUse;

    /**
     * Builds every instance up front and passes each its array slot as its initial factory index.
     */
    protected void init(int capacity)
    {
        objects = new FactoryObject[capacity];
        for(int i=0;i<objects.length;i++){
            objects[i] = getNewObjectInstance(i);
        }

    }
    
    /**
     * Marks every object free at once without touching the objects themselves.
     */
    public void reset()
    {
        objectsInUse = 0;
    }
    
    
    public int getObjectsInUse()
    {
        return objectsInUse;
    }
    
    /**
     * Hands out the first free slot; once all capacity slots are taken, the index runs past the
     * array and an IllegalStateException is thrown.
     */
    protected FactoryObject getObject()
    {
        try{
            FactoryObject result = objects[objectsInUse];
            objectsInUse++;       
            return result;
        }catch( ArrayIndexOutOfBoundsException e ){
            throw new IllegalStateException("Factory does not have free objects.");
        }
    }
    
    // swaps the released object with the last used one so used objects stay at the front
    protected void freeObject(FactoryObject free)
    {
        try{
            // For example, with 3 in use and the object at slot 0 freed, the object at slot 2
            // moves to slot 0 and the freed one moves to slot 2, leaving 2 in use.
            objectsInUse--;       

            int freeIndx = free.getFactoryIndex();        
            FactoryObject used = objects[objectsInUse];
            used.setFactoryIndex(freeIndx);        
            objects[freeIndx] = used;        
            free.setFactoryIndex(objectsInUse);
            objects[objectsInUse] = free;
        }catch( ArrayIndexOutOfBoundsException e ){
            throw new IllegalStateException("All objects have been released.");
        }
    }    

    protected abstract FactoryObject getNewObjectInstance(int factoryIndex);

}
