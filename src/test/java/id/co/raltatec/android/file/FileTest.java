/*
 * Exercises the file tasks on internal storage: a chunked asynchronous reader, a traveller that
 * reports each file matching a pattern with a separator between them, a combiner that joins such
 * files, a modified-time sorter, and a rotator that renames a log and drops the oldest copies.
 * save writes each file with a fixed modified time, so outcomes that depend on age are fixed.
 * Results arrive through observers, and waitFor pumps the main looper until one has been reported.
 */
package id.co.raltatec.android.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import id.co.raltatec.android.common.NFileUtils;
import id.co.raltatec.android.common.TError;

@RunWith(RobolectricTestRunner.class)
public class FileTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 5 ms each round, so about five
     * seconds plus the looper's work; if the condition still fails, the final assertTrue fails the
     * test.
     */
    public static void waitFor(BooleanSupplier aDone) throws InterruptedException {
        for (int i = 0; i < 1000 && !aDone.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(aDone.getAsBoolean());
    }

    private void save(String aName, String aText, long aModified) {
        NFileUtils.SaveToInternalStorage(mContext, aName, aText, false);
        new File(mContext.getFilesDir(), aName).setLastModified(aModified);
    }

    @Test
    public void asyncReaderReadsChunkByChunkAndReportsAMissingFile() throws Exception {
        save("data", "0123456789", 1000);
        final List<String> chunks = new ArrayList<>();
        // One observer serves both tasks: the first finish fills slot 0 and the second fills slot
        // 1, which lets each wait see its own result.
        final TError[] result = new TError[2];
        MAsyncFileReaderObserver observer = new MAsyncFileReaderObserver() {
            public void onStart(JAsyncFileReaderTask aTask) { chunks.add("start"); }
            public void onReading(JAsyncFileReaderTask aTask, byte[] aContent, int aLength) {
                chunks.add(new String(aContent, 0, aLength));
            }
            public void onFinish(JAsyncFileReaderTask aTask, TError aError) {
                result[result[0] == null ? 0 : 1] = aError;
            }
        };
        // With chunk size 4, the ten bytes arrive as 4, 4 and 2: "0123", "4567", "89", after the
        // "start" from onStart.
        new JAsyncFileReaderTask(mContext, observer, "data", 4).execute();
        waitFor(() -> result[0] != null);
        assertEquals(Arrays.asList("start", "0123", "4567", "89"), chunks);
        assertEquals(TError.KErrNone, result[0]);

        new JAsyncFileReaderTask(mContext, observer, "none", 4).execute();
        waitFor(() -> result[1] != null);
        assertEquals(TError.KErrNotFound, result[1]);
    }

    @Test
    public void travellerReportsEachMatchingFileAndFinishesOnNone() throws Exception {
        save("t.1", "ab", 1000);
        save("t.2", "cd", 2000);
        save("x.1", "zz", 3000);
        final StringBuilder seen = new StringBuilder();
        final List<TError> finished = new ArrayList<>();
        MFilesTravellerObserver observer = new MFilesTravellerObserver() {
            public void onStart(JFilesTraveller aTraveller) { seen.append('<'); }
            public void onTravelling(JFilesTraveller aTraveller, int aIndex, byte[] aContent, int aLength) {
                seen.append(aIndex).append(new String(aContent, 0, aLength));
            }
            public void onFinish(JFilesTraveller aTraveller, TError aError) { finished.add(aError); }
        };
        new JFilesTraveller(mContext, observer, "t[\\.][0-9]+", ";").execute();
        waitFor(() -> !finished.isEmpty());
        // Each file is reported with its index, and the separator is reported between files with
        // the index of the file that follows. Two files therefore give "<", "0ab", "1;", "1cd",
        // and either file may come first.
        assertTrue(seen.toString(), Arrays.asList("<0ab1;1cd", "<0cd1;1ab").contains(seen.toString()));
        assertEquals(TError.KErrNone, finished.get(0));

        new JFilesTraveller(mContext, observer, "y[\\.][0-9]+", ";").execute();
        // No file matches, and the test checks KErrArgument without waiting, so it is expected to
        // be reported before execute returns.
        assertEquals(TError.KErrArgument, finished.get(1));
    }

    @Test
    public void travellerPassesAWholeSeparatorAndReportsAFileItCannotRead() throws Exception {
        save("u.1", "ab", 1000);
        save("u.2", "cd", 2000);
        final StringBuilder seen = new StringBuilder();
        final List<TError> finished = new ArrayList<>();
        MFilesTravellerObserver observer = new MFilesTravellerObserver() {
            public void onStart(JFilesTraveller aTraveller) { }
            public void onTravelling(JFilesTraveller aTraveller, int aIndex, byte[] aContent, int aLength) {
                seen.append(new String(aContent, 0, aLength, StandardCharsets.UTF_8));
            }
            public void onFinish(JFilesTraveller aTraveller, TError aError) { finished.add(aError); }
        };
        // The separator holds a non-ASCII character, two bytes in UTF-8, and is expected to arrive
        // whole, so decoding each piece on its own still rebuilds it.
        new JFilesTraveller(mContext, observer, "u[\\.][0-9]+", " \u00a7 ").execute();
        waitFor(() -> !finished.isEmpty());
        assertTrue(seen.toString(), Arrays.asList("ab \u00a7 cd", "cd \u00a7 ab").contains(seen.toString()));

        // a file gone between the listing and its reading is content missing from the result
        JFilesTraveller traveller = new JFilesTraveller(mContext, observer, "u[\\.][0-9]+", ",");
        NFileUtils.DeleteFromInternalStorage(mContext, "u.1");
        traveller.execute();
        // The first finish is still in the list, so the second report is waited for by the list's
        // size.
        waitFor(() -> finished.size() == 2);
        assertEquals(TError.KErrNotFound, finished.get(1));
    }

    @Test
    public void combinerJoinsTheMatchingFilesWithTheSeparator() throws Exception {
        save("c.1", "{\"a\":1}", 1000);
        save("c.2", "{\"b\":2}", 2000);
        final ByteArrayOutputStream combined = new ByteArrayOutputStream();
        final TError[] result = new TError[1];
        new JFileCombiner(mContext, (aCombiner, aError, aContent) -> {
            // The callback gets the error and the combined bytes together; the files join in
            // either order with the comma between them.
            combined.writeBytes(aContent);
            result[0] = aError;
        }, "c[\\.][0-9]+", ",").execute();
        waitFor(() -> result[0] != null);
        assertEquals(TError.KErrNone, result[0]);
        String text = combined.toString();
        assertTrue(text, text.equals("{\"a\":1},{\"b\":2}") || text.equals("{\"b\":2},{\"a\":1}"));
    }

    @Test
    public void sorterOrdersNewestFirstWhenDescending() {
        save("s.1", "", 2000);
        save("s.2", "", 1000);
        save("s.3", "", 3000);
        // Mode 2 sorts newest first: modified times 3000, 2000 and 1000 put s.3, s.1 and s.2 in
        // that order.
        File[] files = NFileUtils.FilterFiles(mContext, "s.*", FileSorter.BasedOnLastModifiedTime(2));
        assertEquals("s.3", files[0].getName());
        assertEquals("s.2", files[2].getName());
        // Mode 3 is expected to give no sorter.
        assertNull(FileSorter.BasedOnLastModifiedTime(3));
    }

    @Test
    public void rotatorRenamesTheLogAndDeletesTheOldestPastItsMaximum() {
        JTimeBasedFileRotator rotator = new JTimeBasedFileRotator(mContext, 2);
        // With no game.log present, rotating reports KErrNotFound.
        assertEquals(TError.KErrNotFound, rotator.rotate("game.log"));
        save("game.log.100", "old", 1000);
        save("game.log.200", "older", 500);
        // gameXlog.300 is the oldest file, but it differs from the rotated names by one character
        // where the dot stands, so it checks that the pattern takes the dot literally.
        save("gameXlog.300", "other", 100);
        save("game.log", "now", System.currentTimeMillis());

        // After the rename there are three rotated copies against a maximum of 2, so the oldest by
        // modified time goes. That is game.log.200 (time 500), though its suffix is larger than
        // that of game.log.100 (time 1000).
        assertEquals(TError.KErrNone, rotator.rotate("game.log"));
        assertFalse(NFileUtils.IsExist(mContext, "game.log"));
        assertFalse(NFileUtils.IsExist(mContext, "game.log.200"));
        assertTrue(NFileUtils.IsExist(mContext, "game.log.100"));
        assertTrue(NFileUtils.IsExist(mContext, "gameXlog.300"));
        // The renamed log gets a 13-digit suffix, and exactly one such copy exists, holding the
        // old content.
        File[] rotated = NFileUtils.FilterFiles(mContext, "game\\.log\\.[0-9]{13}", null);
        assertEquals(1, rotated.length);
        assertArrayEquals("now".getBytes(), NFileUtils.LoadByteArrayFromInternal(mContext, rotated[0].getName()));
    }
}
