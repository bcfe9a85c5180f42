/*
 * Checks three helpers of the common package under the Robolectric application: typed reads of the
 * app's manifest meta-data with their defaults, resource ids found by name in an R class, and
 * files saved, appended, renamed, filtered and deleted in internal storage.
 */
package id.co.raltatec.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import id.co.raltatec.android.file.FileSorter;
import id.co.raltatec.android.sdk.resources.R;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void manifestReaderReadsMetaDataAndFallsBackToDefaults() {
        Bundle meta = new Bundle();
        meta.putString("NAME", "game");
        meta.putInt("LEVEL", 7);
        meta.putString("LEVEL_TEXT", "12");
        meta.putBoolean("IS_LIVE", true);
        // The meta-data goes on the package info that Robolectric's package manager keeps, so it
        // must be set before any read below; ManifestReader then sees it as if the manifest
        // declared it.
        shadowOf(mContext.getPackageManager()).getInternalMutablePackageInfo(mContext.getPackageName())
                .applicationInfo.metaData = meta;

        assertEquals("game", ManifestReader.getString(mContext, "NAME"));
        assertEquals(7, ManifestReader.getInt(mContext, "LEVEL", -1));
        // A string that holds a number is expected to be parsed: the text "12" gives 12.
        assertEquals(12, ManifestReader.getInt(mContext, "LEVEL_TEXT", -1));
        assertTrue(ManifestReader.getBoolean(mContext, "IS_LIVE", false));

        assertNull(ManifestReader.getString(mContext, "MISSING"));
        assertEquals("dflt", ManifestReader.getString(mContext, "MISSING", "dflt"));
        // A value that cannot be read as an int, here the text "game", is expected to give the
        // default -1 rather than throw.
        assertEquals(-1, ManifestReader.getInt(mContext, "NAME", -1));
        assertFalse(ManifestReader.getBoolean(mContext, "MISSING"));
    }

    @Test
    public void resUtilsLooksIdsUpByNameInTheRClass() {
        assertEquals(R.string.mg_blank, NResUtils.getStringId(R.class, "mg_blank"));
        assertEquals(R.anim.loading_rotate, NResUtils.getResourceId(R.class, "anim", "loading_rotate"));
        // A name with no field in the layout ids is expected to give 0, not an exception.
        assertEquals(0, NResUtils.getLayoutId(R.class, "no_such_layout"));
    }

    @Test
    public void internalFilesRoundTripAndFilter() throws Exception {
        assertNull(NFileUtils.LoadFromInternalStorage(mContext, "log"));
        assertTrue(NFileUtils.SaveToInternalStorage(mContext, "log", "ab", false));
        // The first save overwrites (append false) and the second appends (true), so the content
        // is "ab" then "cd" and the size is 4 bytes.
        assertTrue(NFileUtils.SaveToInternalStorage(mContext, "log", "cd", true));
        assertEquals("abcd", NFileUtils.LoadFromInternalStorage(mContext, "log"));
        assertEquals(4, NFileUtils.GetFileSize(mContext, "log"));

        assertTrue(NFileUtils.RenameFileInInternalStorage(mContext, "log", "log.2"));
        NFileUtils.SaveToInternalStorage(mContext, "log.1", "x", false);
        // log.1 gets modified time 1000, older than log.2, which was written just now; mode 1 of
        // the sorter puts the oldest first, so log.1 comes first.
        new File(mContext.getFilesDir(), "log.1").setLastModified(1000);
        assertFalse(NFileUtils.IsExist(mContext, "log"));

        File[] rotated = NFileUtils.FilterFiles(mContext, "log[\\.][0-9]+", FileSorter.BasedOnLastModifiedTime(1));
        assertEquals(2, rotated.length);
        assertEquals("log.1", rotated[0].getName());
        assertArrayEquals("abcd".getBytes(), NFileUtils.LoadByteArrayFromInternal(mContext, "log.2"));

        assertTrue(NFileUtils.DeleteFromInternalStorage(mContext, "log.2"));
        assertEquals(1, NFileUtils.FilterFiles(mContext, "log.*", null).length);
        // A missing file in external storage is expected to load as an empty string, where
        // internal storage gives null.
        assertEquals("", NFileUtils.LoadFromExternalStorage("GAME_SDK", "none"));
    }
}
