/*
 * Reads one file from the app's private storage on an AsyncTask background thread and streams it
 * to an observer chunk by chunk. onStart is reported from onPreExecute, each filled buffer from
 * doInBackground through onReading, and the outcome as a TError through onFinish, from either
 * onPostExecute or onCancelled. Cancellation is polled before the file is opened and before every
 * read.
 */
package id.co.raltatec.android.file;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.common.stdc;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class JAsyncFileReaderTask
    extends AsyncTask<Void, Double, TError>
{
    /**
     * Used only to open the file through openFileInput, so iFilename must be a bare name without
     * path separators.
     */
    private final Context iContext;
    
    /**
     * May be null; every callback is then skipped, so the file is read with nothing receiving its
     * content.
     */
    private final MAsyncFileReaderObserver iObserver;
    
    private final String iFilename;
    private final int iStreamBufSize;
    
    /**
     * Constructor. Public.
     * 
     * @param aContext --> context
     * @param aObserver --> observer, our MVC brother
     * @param aFilename --> given filename
     * @param aStreamBufSize  --> stream buffer size to read
     */
    public JAsyncFileReaderTask(
        Context aContext,
        MAsyncFileReaderObserver aObserver,
        String aFilename,
        int aStreamBufSize)
    {
        iContext = aContext;
        iObserver = aObserver;
        
        iFilename = aFilename;
        iStreamBufSize = aStreamBufSize;
    }

    @Override
    protected void onPreExecute()
    {
        NLog.d("JAsyncFileReaderTask", "onPreExecute - start");
        
        if (iObserver != null) {
            NLog.d("JAsyncFileReaderTask", "onPreExecute - propagating to observer");
            iObserver.onStart(this);
        }
        
        NLog.d("JAsyncFileReaderTask", "onPreExecute - exit");
    }
    
    @Override
    protected TError doInBackground(Void... aVoid)
    {
        NLog.d("JAsyncFileReaderTask", "doInBackground - start");
        
        TError _ret = TError.KErrNone;
        
        // Checked before argument validation, so a task cancelled before it runs reports
        // KErrCancel even when the file name is bad.
        if (isCancelled()) {
            return handleBelowGingerbreadCancel();
        }
        NLog.d("JAsyncFileReaderTask", "doInBackground - check if file name parameter is null");
        if (iFilename == null) {
            return TError.KErrArgument;
        }
        NLog.d("JAsyncFileReaderTask", "doInBackground - check the length of file "
            + "name parameter: " + iFilename.length());
        if (iFilename.length() == 0) {
            return TError.KErrArgument;
        }
        
        FileInputStream fis = null;
        
        try {
            NLog.d("JAsyncFileReaderTask", "doInBackground - opening file: " + iFilename);
            fis = iContext.openFileInput(iFilename);
            
            NLog.d("JAsyncFileReaderTask", "doInBackground - creating stream buffer "
            + "with size: " + iStreamBufSize);
            byte [] _streamBuf = new byte[iStreamBufSize];
            
            NLog.d("JAsyncFileReaderTask", "doInBackground - streaming...");
            while (true) {
                if (isCancelled()) {
                    _ret = handleBelowGingerbreadCancel();
                    break;
                }
                
                // The same buffer is reused each pass, so an observer must copy what it needs
                // before returning from onReading; bytes past _singleRead are zero.
                stdc.memset(_streamBuf, 0, _streamBuf.length);
                int _singleRead = fis.read(_streamBuf, 0, _streamBuf.length);
                
                // A read of -1 marks end of file; a 0-byte file therefore ends after one read with
                // no onReading call and KErrNone.
                if (_singleRead == -1) {
                    NLog.d("JAsyncFileReaderTask", "doInBackground - end of streaming");
                    break;
                }
                
                if (iObserver != null) {
                    // Runs on the background thread, unlike onStart and onFinish, which AsyncTask
                    // delivers on the main thread.
                    iObserver.onReading(this, _streamBuf, _singleRead);
                }
            }
        } catch (FileNotFoundException e) {
            NLog.d("JAsyncFileReaderTask", "doInBackground - FileNotFoundException "
            + "raised with message: " + e.getMessage());
            _ret = TError.KErrNotFound;
        } catch (IOException e) {
            NLog.d("JAsyncFileReaderTask", "doInBackground - IOException "
            + "raised with message: " + e.getMessage());
            // Any open or read failure other than a missing file maps to KErrBadHandle.
            _ret = TError.KErrBadHandle;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    // a failed close only matters when the read itself went fine
                    if (_ret == TError.KErrNone) {
                        _ret = TError.KErrBadDescriptor;
                    }
                }
            }
        }
        
        if (_ret == TError.KErrNone) {
            NLog.d("JAsyncFileReaderTask", "doInBackground - exit");
        }
        return _ret;
    }
    
    @Override
    public void onPostExecute(TError aError)
    {
        super.onPostExecute(aError);
        
        NLog.d("JAsyncFileReaderTask", "onPostExecute - called");
        if (iObserver != null) {
            NLog.d("JAsyncFileReaderTask", "onPostExecute - propagating "
            + "error to observer: " + aError.toString());
            iObserver.onFinish(this, aError);
        }
    }
    
    /**
     * Android 3.0 and later call this after cancel() in place of onPostExecute; the error passed
     * in is ignored and the observer always receives KErrCancel.
     */
    @Override
    protected void onCancelled(TError aError)
    {
        NLog.d("JAsyncFileReaderTask", "onCancelled - called");
        if (iObserver != null) {
            iObserver.onFinish(this, TError.KErrCancel);
        }
    }

    //--- Protected methods ----
    
    protected final TError handleBelowGingerbreadCancel()
    {
        NLog.d("JAsyncFileReaderTask", "handleBelowGingerbreadCancel - start");
        
        // Releases up to Android 2.3.3 (API 10) never call the onCancelled(Result) overload, so it
        // is invoked here directly, on the background thread, to still tell the observer.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            onCancelled(TError.KErrCancel);
        }
        
        NLog.d("JAsyncFileReaderTask", "handleBelowGingerbreadCancel - exit");
        return TError.KErrCancel;
    }
}
