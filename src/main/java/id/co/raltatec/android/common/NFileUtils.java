/*
 * Static helpers that write, read, rename, delete, size and list files in the app's internal files
 * directory, and write and read text under a folder of external storage. Text goes in and out as
 * UTF-8. Failures are logged and reported as false, null or "" rather than thrown. The internal
 * loaders give null for a missing or unreadable file, while the external loader gives an empty
 * string.
 */
package id.co.raltatec.android.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Files in the application's internal storage and in folders of the external storage.
 */
public final class NFileUtils {
    private static final String KTag = NFileUtils.class.getSimpleName();

    public static boolean SaveToInternalStorage(Context aContext, String aFilename, String aText, boolean aAppend) {
        try (OutputStream out = aContext.openFileOutput(aFilename,
                aAppend ? Context.MODE_APPEND : Context.MODE_PRIVATE)) {
            out.write(aText.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            NLog.e(KTag, "Failed to save " + aFilename, e);
            return false;
        }
    }

    /** The file's bytes, or null when it can't be read. */
    public static byte[] LoadByteArrayFromInternal(Context aContext, String aFilename) {
        File file = new File(aContext.getFilesDir(), aFilename);
        // A missing file returns null here without logging; readAll logs and returns null only
        // when reading fails.
        return file.exists() ? readAll(file) : null;
    }

    /** The file's text, or null when it can't be read. */
    public static String LoadFromInternalStorage(Context aContext, String aFilename) {
        byte[] data = LoadByteArrayFromInternal(aContext, aFilename);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static boolean DeleteFromInternalStorage(Context aContext, String aFilename) {
        // Returns false when the file was not there or could not be deleted.
        return aContext.deleteFile(aFilename);
    }

    public static boolean RenameFileInInternalStorage(Context aContext, String aFrom, String aTo) {
        File dir = aContext.getFilesDir();
        // Both names are resolved in the files directory; renameTo reports failure as false.
        return new File(dir, aFrom).renameTo(new File(dir, aTo));
    }

    /** The file's size in bytes, 0 when it does not exist. */
    public static long GetFileSize(Context aContext, String aFilename) {
        // File.length gives 0 for a missing file, so an empty file and an absent one look the same
        // here.
        return new File(aContext.getFilesDir(), aFilename).length();
    }

    public static boolean IsExist(Context aContext, String aFilename) {
        return new File(aContext.getFilesDir(), aFilename).exists();
    }

    /**
     * The files of internal storage whose names match the regular expression, ordered by the
     * comparator when one is given; an empty array when none match.
     */
    public static File[] FilterFiles(Context aContext, String aRegex, Comparator<File> aComparator) {
        // listFiles returns null when the directory cannot be listed, and the null check turns
        // that into an empty result.
        File[] all = aContext.getFilesDir().listFiles();
        List<File> matched = new ArrayList<>();
        if (all != null) {
            for (File f : all) {
                // String.matches needs the whole name to match: "unified\\.log\\.\\d+" accepts
                // "unified.log.3" but not "unified.log" or "old.unified.log.3". Directories are
                // skipped.
                if (f.isFile() && f.getName().matches(aRegex)) matched.add(f);
            }
        }
        File[] ret = matched.toArray(new File[0]);
        // Without a comparator, the order is whatever listFiles gave.
        if (aComparator != null) Arrays.sort(ret, aComparator);
        return ret;
    }

    public static boolean SaveToExternalStorage(String aFolder, String aFilename, String aText, boolean aAppend) {
        File dir = new File(Environment.getExternalStorageDirectory(), aFolder);
        // Missing folders, including parents, are created first; a folder that cannot be made ends
        // the save with false.
        if (!dir.exists() && !dir.mkdirs()) {
            NLog.e(KTag, "Failed to create " + dir);
            return false;
        }
        // The append flag chooses between appending to the file and truncating it.
        try (OutputStream out = new FileOutputStream(new File(dir, aFilename), aAppend)) {
            out.write(aText.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            NLog.e(KTag, "Failed to save " + aFilename, e);
            return false;
        }
    }

    /** The file's text, or "" when there is none. */
    public static String LoadFromExternalStorage(String aFolder, String aFilename) {
        File file = new File(new File(Environment.getExternalStorageDirectory(), aFolder), aFilename);
        byte[] data = file.exists() ? readAll(file) : null;
        // Unlike the internal loader, a missing or unreadable file gives "" here, not null.
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(File aFile) {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = new FileInputStream(aFile)) {
            return in.readAllBytes();
        } catch (IOException e) {
            NLog.e(KTag, "Failed to read " + aFile, e);
            return null;
        }
    }
}
