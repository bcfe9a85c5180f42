package id.co.raltatec.android.file;

import id.co.raltatec.android.common.TError;

/**
 * MFilesTravellerObserver
 */
public interface MFilesTravellerObserver
{
    /**
     * onStart
     * 
     * @param aTraveller --> traveller object that is calling this method
     */
    void onStart(final JFilesTraveller aTraveller);
    
    /**
     * onTravelling
     * 
     * @param aTraveller --> traveller object that is calling this method
     * @param aFileIndex --> index with regard to the list of file specified
     *        when the traveller is constructed
     * @param aContent --> content of the file
     * @param aLength --> number of valid bytes in the given content
     */
    void onTravelling(
        final JFilesTraveller aTraveller, 
        final int aFileIndex, 
        final byte [] aContent, 
        final int aLength);
    
    /**
     * onFinish
     * 
     * @param aTraveller --> traveller object that is calling this method
     * @param aError --> TError enum
     */
    void onFinish(final JFilesTraveller aTraveller, final TError aError);
}
