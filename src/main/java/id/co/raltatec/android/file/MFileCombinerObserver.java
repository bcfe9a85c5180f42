package id.co.raltatec.android.file;

import id.co.raltatec.android.common.TError;

/**
 * MFileCombinerObserver
 */
public interface MFileCombinerObserver
{
    /**
     * onComplete
     * 
     * @param aCombiner --> caller
     * @param aError --> completion code
     * @param aContent --> the result of concatenated bytes
     */
    void onComplete(JFileCombiner aCombiner, TError aError, byte [] aContent);
}
