/*
 * Runs a dedicated thread that takes the data handed to consumeData and passes it to processData,
 * which forwards it to target by default. Producers and the thread share a single task slot
 * guarded by this object's monitor, so a newer item replaces one not yet picked up. The thread
 * starts in the suspended state, in which incoming data is dropped. resume enables processing,
 * suspend blocks until the worker acknowledges, and terminate ends the loop.
 */
package com.garvofen.decoder.common.threads;

public class DataProcessor implements DataConsumer{
    
    /**
     * Holds the single pending item; null means there is nothing to process.
     */
    protected Object task;
    protected Thread t;
    protected boolean gotoSuspended;
    protected boolean gotoTerminate;
    protected boolean suspended;
    /**
     * Chooses whether suspend and terminate interrupt the worker thread or only notify it.
     */
    protected boolean interruptTargetExecution;
    protected DataConsumer target;
    
    
    public DataProcessor()
    {
        this("DataProcessor",null);
    }
    
    public DataProcessor(DataConsumer target)
    {
        this("DataProcessor",target);
    }    
    
    public DataProcessor(String name,DataConsumer target)
    {
        if(name == null){
            throw new NullPointerException("Name should not be null.");
        }
        this.target = target;
        interruptTargetExecution = true;
        
        t = new Thread(new Runnable(){
            public void run(){
                cycleExecution();
            }
        }, name);
        suspended = true;
        gotoSuspended = false;
        gotoTerminate = false;
                
        t.start();   
    }
    
    /**
     * Called by producers; data arriving while suspended, or while a suspend is pending, is
     * discarded rather than queued.
     */
    public synchronized void consumeData(Object data)
    {
        if(suspended||gotoSuspended){
            return;
        }
        task = data;
        notifyAll();        
    }
    
    /**
     * The worker thread's loop. Under the lock it checks for termination, acknowledges any suspend
     * request, and waits for a task and takes it. It then calls processData outside the lock, so
     * producers are not blocked during processing.
     */
    public void cycleExecution()
    {
        try{
            cycle:
            while(true){
                Object localTask;
                synchronized(this){
                    while(true){
                        if(gotoTerminate){
                            break cycle;
                        }
                        if(gotoSuspended){
                            suspended = true;
                            gotoSuspended = false;
                            notifyAll();
                            // clears the interrupt raised to reach the suspended state
                            com.garvofen.decoder.compatibility.Thread.interrupted();                            
                        }                        
                        // The slot is checked again after wait returns; a wakeup with no task,
                        // caused by a flag change, loops back to the flag checks.
                        if(task == null){
                            try{
                                wait();
                            }catch(InterruptedException e){
                                if(gotoTerminate){
                                    throw e;
                                }
                            }
                        }

                        if(task != null){
                            localTask = task;
                            task = null;
                            break;
                        }
                    }    
                }
                processData(localTask);                
            }
        }catch(InterruptedException e){};

        // Whether the loop ends through terminate or an InterruptedException, the thread marks
        // itself suspended and wakes suspend callers so they do not wait forever.
        synchronized(this){
            suspended = true;
            gotoSuspended = false;
            notifyAll();
        }
    }  

    /**
     * Drops any pending task and blocks the caller until the worker thread clears gotoSuspended.
     */
    public synchronized void suspend() throws InterruptedException{
        if(t.isAlive() && !suspended){
            gotoSuspended = true;
            task = null;
            notifyAll();
            
            if (interruptTargetExecution){
                t.interrupt();
            }else{
                notifyAll();
            }
            while(gotoSuspended){
                wait();
            }
            if(!suspended){
                throw new IllegalStateException(
                        "The thread was not suspended after the gotoSuspend flag was cleared."+
                        "It may happen if while one thread called suspend() and wait for suspending,"+
                        " another thread called resume().");
            }            
        }
    }
    
    /**
     * A non-blocking variant of suspend: it posts the request and drops the pending task without
     * waiting for acknowledgement.
     */
    public synchronized void gotoSuspended(){
        if (!gotoSuspended){
            gotoSuspended = true;
            task = null;
            
            if (interruptTargetExecution){
                t.interrupt();
            }else{
                notifyAll();
            }
        }
    }
    
    /**
     * Throws once the thread has ended; otherwise it clears both flags and any stale task, so only
     * data arriving after resume is processed.
     */
    public synchronized void resume()
    {
        if(!t.isAlive()){
            throw new IllegalStateException(t.getName()+" was terminated.");
        }
        gotoSuspended = false;
        suspended = false;
        task = null;
        notifyAll();        
    }

    /**
     * Runs on the worker thread and may be overridden; with a null target the data is ignored.
     */
    public void processData(Object data)
    {
        if ( target != null ){
            target.consumeData(data);
        }
    }
    
    /**
     * Only sets the flag and wakes the thread; it does not wait for the thread to end.
     */
    public synchronized void terminate()
    {
        System.out.println(" <<<<< Terminating data processor >>>>>>");
        gotoTerminate = true;
        if (interruptTargetExecution){
            t.interrupt();
        }else{
            notifyAll();
        }        
    }

    /**
     * Reports false after the thread has ended, even though suspended is then true.
     */
    public synchronized boolean isSuspended()
    {
        return suspended && t.isAlive();
    }
    
    /**
     * Also returns false while a suspend request is still pending.
     */
    public synchronized boolean atWork(){
        return !suspended && !gotoSuspended;
    }
    
    public synchronized boolean isAlive(){
        return t.isAlive();
    }
    
    public synchronized void setTargetInterruption(boolean interrupt){
        this.interruptTargetExecution = interrupt;
    }
}
