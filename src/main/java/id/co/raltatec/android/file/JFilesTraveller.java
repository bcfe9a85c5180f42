package id.co.raltatec.android.file;

import android.content.Context;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

import java.io.File;

/**
 * FilesTraveller
 * 
 * Given a regex, this traveller would read all file that match the regex.
 * While each file is read, the traveller would notify back the caller
 * with the chunks of content read so that caller can do something with
 * the content.
 * It could be accumulated to a byte array, written to an Android socket,
 * or propagated to other objects, or anything else.
 */
public class JFilesTraveller
{
    private final int KStreamBufSize = 512;
    
    private MFilesTravellerObserver iObserver;
    
    private Context iContext;
    
    private String [] iFilenames;
    /**
     * Shared by the chained reader tasks, so one instance runs a single traversal at a time.
     */
    private int iProcessedIndex = 0;

    private String iSeparator;

    private final MAsyncFileReaderObserver iFileReaderObserver = new MAsyncFileReaderObserver() {
        @Override
        public void onStart(JAsyncFileReaderTask aTask)
        {
            NLog.d("JFilesTraveller", "We are starting!");
            
            // The separator goes out when each file after the first starts, tagged with that next
            // file's index. getBytes() uses the platform default charset.
            if (iObserver != null && iProcessedIndex > 0 && 
                iSeparator != null && iSeparator.length() > 0) {
                iObserver.onTravelling(
                    JFilesTraveller.this, 
                    iProcessedIndex, 
                    iSeparator.getBytes(), 
                    iSeparator.getBytes().length);
            }
        }

        @Override
        public void onReading(JAsyncFileReaderTask aTask, byte[] aContent, int aLength)
        {
            NLog.d("JFilesTraveller", "onReading - aLength: " + aLength);
            if (iObserver != null) {
                iObserver.onTravelling(JFilesTraveller.this, iProcessedIndex, aContent, aLength);
            }
            
            NLog.d("JFilesTraveller", "onReading: " + new String(aContent, 0, aLength));
        }

        @Override
        public void onFinish(JAsyncFileReaderTask aTask, TError aError)
        {
            NLog.d("JFilesTraveller", "We are done with error: " + aError.toString());
            
            // Files are read strictly one after another. The next starts only after the previous
            // ends with KErrNone, and the first error stops the chain and is reported as is.
            if (aError == TError.KErrNone && iProcessedIndex < iFilenames.length - 1) {
                execute(++iProcessedIndex, KStreamBufSize);
            } else {
                if (iObserver != null) {
                    iObserver.onFinish(JFilesTraveller.this, aError);
                }
            }
        }
    };
    
    
    /**
     * Constructor. Public.
     * 
     * @param aContext --> context
     * @param aObserver --> observer to inform back the caller about
     *        the travelling progress and completion
     * @param aRegex --> file regex as lookup for the file name
     * @param aSeparator --> byte array separator after finished reading a file
     */
    public JFilesTraveller(
        Context aContext,
        MFilesTravellerObserver aObserver,
        String aRegex,
        String aSeparator)
    {
        iContext = aContext;
        iObserver = aObserver;
        
        // The file list is fixed at construction, so files created later are not read. Order is
        // whatever FilterFiles returns with no comparator.
        iFilenames = getListOfFilenames(NFileUtils.FilterFiles(aContext, aRegex, null));
        iSeparator = aSeparator;
    }

    /**
     * Null in gives null out. Only bare names are kept because openFileInput takes names, not
     * paths.
     */
    private static String [] getListOfFilenames(File [] aFileList)
    {
        String [] _ret = null;
        
        if (aFileList == null) {
            _ret = null;
        } else {
            _ret = new String [aFileList.length];
            
            for (int i=0 ; i<_ret.length ; ++i) {
                _ret[i] = aFileList[i].getName();
                
                NLog.d("JFilesTraveller", "getListOfFilenames - file: " + _ret[i]);
            }
        }
        
        return _ret;
    }
    
    /**
     * Public method to start the job this object is designed to do.
     * 
     * When this method is called, the processing will start in async
     * manner.
     */
    public void execute()
    {
        if (iObserver != null) {
            iObserver.onStart(this);
        }
        
        // onStart has already fired here, so observers always get a matching onFinish, with
        // KErrArgument when nothing matched.
        if (iFilenames == null || iFilenames.length == 0) {
            if (iObserver != null) {
                iObserver.onFinish(this, TError.KErrArgument);
            }
            return;
        }
        
        // Reset so execute() can be called again after a finished run.
        iProcessedIndex = 0;
        execute(iProcessedIndex, KStreamBufSize);
    }

    private void execute(int aIndex, int aStreamBufSize)
    {
        if (aIndex >= iFilenames.length) {
            if (iObserver != null) {
                iObserver.onFinish(this, TError.KErrNotFound);
            }
        } else {
            JAsyncFileReaderTask _task = new JAsyncFileReaderTask(
                iContext, iFileReaderObserver, 
                iFilenames[aIndex], aStreamBufSize);
            
            _task.execute();
        }
    }
}
