/*
 * Reads, writes, copies and deletes files, mostly by path, and handles IOExceptions itself. Write
 * and copy failures only print a stack trace, and readFile returns null. The writers and copyFile
 * create any missing parent folders first. Copies go through copyStream's 8 KB buffer, and
 * deleteDirectory walks the tree children first.
 */
package com.belrerio.mema.utils;

import android.content.Context;
import android.net.Uri;

import com.belrerio.mema.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Files under the app's external files folder (per-user data lives in a sub-folder named by
 * the user id).
 */
public class FileUtil {

    public static File getExternalFilesDir() {
        // Android's getExternalFilesDir can return null when shared storage is not available.
        return MyApplication.getInstance().getExternalFilesDir(null);
    }

    /** Creates the folder that will hold file. */
    public static void createFolder(File file) {
        File parent = file.getParentFile();
        // A bare file name has no parent, so no folder is created for it; mkdirs creates every
        // missing level.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /** Creates the folder that will hold the file at path. */
    public static void createFolder(String path) {
        createFolder(new File(path));
    }

    /** Creates the folder at path itself. */
    public static void createFolder1(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Writes bytes to path, replacing the file and creating its folder. */
    public static void writeFile(String path, byte[] bytes) {
        createFolder(path);
        // FileOutputStream truncates an existing file, and try-with-resources closes it even when
        // write fails.
        try (OutputStream os = new FileOutputStream(path)) {
            os.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeFile(String path, String text) {
        writeFile(path, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The UTF-8 text of the file, or null when it cannot be read. */
    public static String readFile(String path) {
        try {
            // readAllBytes loads the whole file into memory at once. A missing file gives null,
            // the same as any other read failure.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies in to out until the end; the caller closes both. */
    public static void copyStream(InputStream in, OutputStream out) {
        try {
            byte[] buf = new byte[8192];
            // Stops when read reports the end of the stream with -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void fileCopy(String from, String to) {
        // Unlike copyFile, this does not create the target's folder, so to must lie in a folder
        // that already exists.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copyStream(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Copies the content behind uri into file. */
    public static void copyFile(Context context, Uri uri, File file) {
        createFolder(file);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream may return null. The output stream is already open by then, so the
            // target is left as an empty file.
            if (in != null) {
                copyStream(in, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        // isFile is false for folders and missing paths, so a folder is left in place;
        // deleteDirectory removes folders.
        if (file.isFile()) {
            file.delete();
        }
    }

    /** Deletes the folder at path with everything in it. */
    public static void deleteDirectory(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion. Children go first because File.delete removes only empty folders.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
