/*
 * Rotates a file in internal storage by renaming it with a date-time suffix, then deleting the
 * oldest rotated copies beyond a kept count. A static lock shared by every instance serialises the
 * rename and the cleanup, so two rotations never prune the same set of files at once.
 */
package id.co.raltatec.android.file;

import android.content.Context;

import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * JTimeBasedFileRotator
 * 
 */
public class JTimeBasedFileRotator
    implements IFileRotator
{
    private static Lock mRotateMutex = new ReentrantLock();
    protected Context mContext;
    private int mMaxRotation = 0;
    
    /**
     * Constructor. Public.
     * 
     * @param aContext --> given context
     * @param aMaxRotation --> max rotation file to keep
     */
    public JTimeBasedFileRotator(Context aContext, int aMaxRotation)
    {
        mContext = aContext;
        
        mMaxRotation = aMaxRotation;
    }

    @Override
    public TError rotate(String aBaseFilename)
    {
        if ( ! NFileUtils.IsExist(mContext, aBaseFilename)) {
            return TError.KErrNotFound;
        }
        
        // Escapes each dot for use in a regex, so app.log becomes app[\.]log and the later pattern
        // matches only app.log followed by a dot and digits.
        String _replacedDot = aBaseFilename.replaceAll("[\\" + ".]", "[\\\\" + ".]");
        NLog.d("JTimeBasedFileRotator", "rotate - replacedDot: " + _replacedDot);
        
        mRotateMutex.lock();
        NLog.d("JTimeBasedFileRotator", "rotate - lock acquired");
        
        NFileUtils.RenameFileInInternalStorage(
            mContext,
            aBaseFilename, 
            aBaseFilename + "." + NDateTimeUtils.GetCurrentDateTime());
        
        // oldest first, so the leading entries are the ones to delete
        File [] _files = NFileUtils.FilterFiles(
            mContext, _replacedDot + "[\\" + ".][0-9]+", FileSorter.BasedOnLastModifiedTime(1));
        // With mMaxRotation 5 and 7 matching files, indices 0 and 1, the two oldest, are deleted;
        // a value of 0 deletes every rotated copy.
        if (_files.length > mMaxRotation) {
            for (int i=0 ; i<_files.length-mMaxRotation ; ++i) {
                NFileUtils.DeleteFromInternalStorage(mContext, _files[i].getName());
            }
        }
        
        mRotateMutex.unlock();
        NLog.d("JTimeBasedFileRotator", "rotate - lock released");
        
        return TError.KErrNone;
    }


}
