/*
 * Builds comparators that order File objects by their last-modified time, oldest first or newest
 * first, as used by JTimeBasedFileRotator to pick which rotated files to delete.
 */
package id.co.raltatec.android.file;

import java.io.File;
import java.util.Comparator;

/**
 * FileSorter
 */
public final class FileSorter
{
    /**
     * BasedOnLastModifiedTime
     * 
     * @param aDirection --> sort direction: 1 for ascending, 2 for descending
     * @return comparator instance, or null for any other direction
     */
    public static Comparator<File> BasedOnLastModifiedTime(final int aDirection) 
    {
        // Only 1 and 2 are recognised; any other value gives null, which callers must check before
        // sorting with it.
        if (aDirection == 1) {
            return new BasedOnLastModifiedTimeAscending();
        } else if (aDirection == 2) {
            return new BasedOnLastModifiedTimeDescending();
        }
        return null;
    }
    
    //-- Private Classes
    
    private static class BasedOnLastModifiedTimeAscending
        implements Comparator<File>
    {
        public int compare(File o1, File o2) 
        {
            long n1 = o1.lastModified();
            long n2 = o2.lastModified();
            // Compares explicitly instead of subtracting, so the long difference is never narrowed
            // to int; times 100 and 200 give -1.
            return n1 < n2 ? -1 : (n1 == n2 ? 0 : 1);
        }    
    }
    
    private static class BasedOnLastModifiedTimeDescending
        implements Comparator<File>
    {
        public int compare(File o1, File o2) 
        {
            long n1 = o1.lastModified();
            long n2 = o2.lastModified();
            return n2 < n1 ? -1 : (n2 == n1 ? 0 : 1);
        }    
    }

}
