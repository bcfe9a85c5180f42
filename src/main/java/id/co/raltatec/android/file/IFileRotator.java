package id.co.raltatec.android.file;

import id.co.raltatec.android.common.TError;

/**
 * Rotation reports its outcome as a TError code instead of throwing.
 */
public interface IFileRotator
{
    /**
     * rotate
     * 
     * @param aBaseFilename --> the base filename to rotate
     * @return error code
     */
    TError rotate(String aBaseFilename);
}
