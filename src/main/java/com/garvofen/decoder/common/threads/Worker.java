/*
 * Owns a background thread that calls run repeatedly while resumed. That thread and callers share
 * the flags suspended, gotoSuspended and gotoTerminate under this object's monitor. The thread is
 * started already suspended, so run is not called until resume. suspend posts a request,
 * interrupts the thread and waits until the thread clears gotoSuspended, while terminate makes the
 * loop exit.
 */
package com.garvofen.decoder.common.threads;

public class Worker implements Runnable{
    
    protected Thread t;
    protected boolean gotoSuspended;
    protected boolean gotoTerminate;
    protected boolean suspended;
    
    
    public Worker()
    {
        this("Worker");
    }
    
    public Worker(String name)
    {
        if(name == null){
            throw new NullPointerException("Name should not be null.");
        }
        
        t = new Thread(new Runnable(){
            public void run(){
                cycleExecution();
            }
        },
        name);
        suspended = true;
        gotoSuspended = false;
        gotoTerminate = false;
                
        t.start();        
    }
    
    /**
     * Blocks until the worker thread acknowledges the request; does nothing if the thread has
     * ended or is already suspended.
     */
    public synchronized void suspend() throws InterruptedException{
        if(t.isAlive() && !suspended){
            gotoSuspended = true;
            t.interrupt();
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
     * Only posts the request, without interrupting or waiting; it takes effect when the loop next
     * checks the flags, after the current run returns.
     */
    public synchronized void gotoSuspend()
    {
        gotoSuspended = true;
    }
    
    /**
     * Wakes the loop that waits while suspended; throws if the thread has ended, because a
     * finished thread cannot be restarted.
     */
    public synchronized void resume()
    {
        if(!t.isAlive()){
            throw new IllegalStateException(t.getName()+" was terminated.");
        }
        gotoSuspended = false;
        suspended = false;
        notifyAll();
    }
    
    public synchronized void terminate()
    {
        gotoTerminate = true;
        t.interrupt();        
    }
    
    /**
     * Called repeatedly by the worker thread, outside the lock, while resumed; it is empty here
     * and subclasses override it.
     */
    public void run()
    {
    }
    
    
    /**
     * Each pass checks for termination, turns a pending suspend request into the suspended state,
     * and waits while suspended, all under the lock. run then executes unlocked, so callers can
     * acquire the monitor in the meantime.
     */
    protected void cycleExecution()
    {
        try{
            while(true){
                synchronized(this){
                    if(gotoTerminate){
                        break;
                    }
                    if(gotoSuspended){
                        suspended = true;
                        gotoSuspended = false;
                        notifyAll();
                        // clears the interrupt raised to reach the suspended state
                        com.garvofen.decoder.compatibility.Thread.interrupted();                            
                    }
                    while(suspended){
                        wait();
                    }
                }
                run();
            }
        }catch(InterruptedException e){};

        // On exit the worker reports itself suspended and wakes any suspend callers waiting for
        // acknowledgement.
        synchronized(this){
            suspended = true;
            gotoSuspended = false;
            notifyAll();
        }
    }
    
    /**
     * Returns false once the thread has ended, even though suspended is then true.
     */
    public synchronized boolean isSuspended()
    {
        return suspended && t.isAlive();
    }
    
    public synchronized boolean atWork(){
        return !suspended && !gotoSuspended;
    }
    
    public synchronized boolean isAlive(){
        return t.isAlive();
    }

    
    
}
