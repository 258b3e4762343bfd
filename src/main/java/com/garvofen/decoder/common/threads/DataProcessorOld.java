/*
 * A data processor built on Worker. Worker's loop calls run while the processor is resumed, and
 * run waits on this monitor for a task or a suspend request before clearing the task slot.
 */
package com.garvofen.decoder.common.threads;

public class DataProcessorOld extends Worker implements IDataProcessor{
    
    protected Object task;

    /**
     * Data is dropped while suspended; notify wakes run if it is waiting.
     */
    public synchronized void consume(Object data){
        if ( !suspended ){
            task = data;
            notify();
        }
    }
    
    public synchronized void resume()
    {
        task = null;
        super.resume();
    }

    public void suspend() throws InterruptedException{
        if ( !suspended ){
            gotoSuspended = true;
            synchronized(this){ notify(); }
            super.suspend();
        }
    }
    
    public void run(){
        synchronized(this){
            try{
                while ((task == null) && ( !gotoSuspended )){
                    wait();
                }
                if ( !suspended ){
                    Object task = this.task;
                    this.task = null;
                    if ( task != null ) processData(task);
                }
            }catch(InterruptedException e){
            // Restores the interrupt status that catching the exception cleared.
            Thread.currentThread().interrupt();
            }
        }
    }

    public void processData(Object data){}

	public void consumeData(Object data) {
		
	};
}
