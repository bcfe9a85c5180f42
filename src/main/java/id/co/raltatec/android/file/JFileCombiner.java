package id.co.raltatec.android.file;

import android.content.Context;

import id.co.raltatec.android.common.TError;

import java.util.ArrayList;
import java.util.List;

/**
 * A file combiner tool.
 * 
 * Given a string regex, this combiner would concatenate all files that
 * matched the given regex into a single byte array.
 * The given separator is inserted before each file after the first one. So,
 * after calling the completion observer, we would have a single byte array
 * of the concatenated files joined by the separator. 
 */
public class JFileCombiner
{
    private JFilesTraveller iTraveller;
    
    private MFileCombinerObserver iObserver;
    
    private List<Byte> iByteList;
    
    /**
     * Constructor. Public.
     * 
     * @param aContext --> context
     * @param aObserver --> completion observer
     * @param aLogRegex --> file regex to do the combination
     * @param aSeparator --> separator for the consecutive file. Later on if a
     *        stream of file is read, we would have the separator bytes
     *        before each file after the first one
     */
    public JFileCombiner(
        Context aContext,
        MFileCombinerObserver aObserver,
        String aLogRegex,
        String aSeparator)
    {
        MFilesTravellerObserver _observer = new MFilesTravellerObserver() {
            @Override
            public void onStart(JFilesTraveller aTraveller)
            {
                // A fresh list per run keeps a second execute() from appending to the previous
                // result.
                iByteList = new ArrayList<Byte>();
            }

            @Override
            public void onTravelling(
                JFilesTraveller aTraveller,
                int aFileIndex,
                byte[] aContent,
                int aLength)
            {
                for (int i=0 ; i<aLength ; ++i) {
                    // Chunks arrive on the reader's worker thread and separators on the UI thread,
                    // both appended to the same list in arrival order.
                    iByteList.add(aContent[i]);
                }
            }

            @Override
            public void onFinish(JFilesTraveller aTraveller, TError aError)
            {
                // Bytes read before an error are still delivered, together with the error code.
                // When no file matched, this is an empty array with KErrArgument.
                byte [] _b = new byte[iByteList.size()];
                for (int i=0 ; i<_b.length ; ++i) {
                    _b[i] = iByteList.get(i).byteValue();
                }
                
                if (iObserver != null) {
                    iObserver.onComplete(JFileCombiner.this, aError, _b);
                }
            }
        };
        iTraveller = new JFilesTraveller(
            aContext, _observer, aLogRegex, aSeparator);
        
        // Set after the traveller is built; callbacks only start once execute() is called.
        iObserver = aObserver;
    }

    /**
     * Execute the combiner job.
     */
    public void execute()
    {
        iTraveller.execute();
    }

}
