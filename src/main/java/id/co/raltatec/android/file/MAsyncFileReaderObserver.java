package id.co.raltatec.android.file;

import id.co.raltatec.android.common.TError;

/**
 * onStart and onFinish run on the UI thread; onReading runs on the task's worker thread.
 */
public interface MAsyncFileReaderObserver
{
    /**
     * onStart
     */
    void onStart(JAsyncFileReaderTask aTask);
    
    /**
     * onReading
     * 
     * @param aTask --> the reader
     */
    void onReading(JAsyncFileReaderTask aTask, byte [] aContent, int aLength);
    
    /**
     * onFinish
     * @param aTask
     * @param aError
     */
    void onFinish(JAsyncFileReaderTask aTask, TError aError);
}
