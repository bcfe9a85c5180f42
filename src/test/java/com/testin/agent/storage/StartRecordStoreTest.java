/*
 * Tests the start-record store on a Robolectric context: inserting, reading latest and all rows,
 * deleting, clearing, the 50-row limit and removal of rows once their upload count reaches the
 * configured maximum. Each row reads back as a record whose "post" member holds the inserted text.
 */
package com.testin.agent.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.testin.agent.payload.PostRecord;
import com.testin.agent.util.SettingsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartRecordStoreTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final StartRecordStore mStore = new StartRecordStore(mContext);

    /**
     * Reads back the text that was passed to insertRecord.
     */
    private String post(PostRecord aRecord) throws Exception {
        return aRecord.toJson().getString("post");
    }

    @Test
    public void insertsQueriesDeletesAndClears() throws Exception {
        assertNull(mStore.queryLatest());
        mStore.insertRecord("a");
        mStore.insertRecord("b");
        mStore.insertRecord("c");
        // Inserted rows are read back as "register" records, and the latest is the last inserted.
        assertEquals("register", mStore.queryLatest().toJson().getString("ac"));
        assertEquals("c", post(mStore.queryLatest()));

        // From "a", "b", "c" these two deletes together leave only "b".
        mStore.deleteRecord(-1);
        mStore.deleteRecord(1);
        List all = mStore.queryAll();
        assertEquals(1, all.size());
        assertEquals("b", post((PostRecord) all.get(0)));

        mStore.clearAll();
        assertEquals(0, mStore.queryAll().size());
        mStore.insertRecord("d");
        // After clearAll, a single inserted "d" is removed by deleteRecord(1).
        mStore.deleteRecord(1);
        assertNull(mStore.queryLatest());
    }

    @Test
    public void keepsAtMost50RowsDroppingTheOldest() throws Exception {
        // 51 inserts exceed the limit by one, so "0" is dropped and queryAll lists the rest oldest
        // first.
        for (int i = 0; i <= 50; i++) {
            mStore.insertRecord(String.valueOf(i));
        }
        List all = mStore.queryAll();
        assertEquals(50, all.size());
        assertEquals("1", post((PostRecord) all.get(0)));
        assertEquals("50", post((PostRecord) all.get(49)));
    }

    @Test
    public void dropsRecordsThatReachTheMaxUploadCount() throws Exception {
        int max = SettingsUtil.getMaxUploadCount(mContext);
        mStore.insertRecord("old");
        mStore.insertRecord("new");
        // max - 1 bumps of the latest row keep both rows; the max-th removes "new", leaving "old"
        // as latest.
        for (int i = 1; i < max; i++) {
            mStore.incrementUploadCount(-1);
        }
        assertEquals(2, mStore.queryAll().size());
        mStore.incrementUploadCount(-1);
        assertEquals("old", post(mStore.queryLatest()));

        mStore.insertRecord("fresh");
        // "old" and "fresh" both start at zero bumps here and both go at the max-th call, so each
        // prune call advances every row.
        for (int i = 1; i < max; i++) {
            mStore.pruneExceeded();
        }
        assertEquals(2, mStore.queryAll().size());
        mStore.pruneExceeded();
        assertEquals(0, mStore.queryAll().size());
    }
}
