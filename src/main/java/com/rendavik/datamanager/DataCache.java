/*
 * Stores strings in files, one file per key under a DataCache folder inside the given directory.
 * put overwrites the whole file, getAsString reads all of it back, and a null value or remove
 * deletes it. Read and write errors are printed and never thrown: a failed write leaves whatever
 * the file held, and a failed read returns null.
 */
package com.rendavik.datamanager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 简单的文件缓存：每个 key 一个文件，放在 dir/DataCache/ 下，内容为 UTF-8 文本。
 */
public class DataCache {
    private static final String CACHE_DIR_NAME = "DataCache";

    private File cacheDir;

    private DataCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * mkdirs' result is ignored. If the folder cannot be made, later writes fail inside put and
     * are only printed.
     */
    public static DataCache get(File dir) {
        File cacheDir = new File(dir, CACHE_DIR_NAME);
        // Creates the folder, and any missing parents, if needed. It is safe to call on every get,
        // since an existing folder is left as is.
        cacheDir.mkdirs();
        return new DataCache(cacheDir);
    }

    /**
     * value 为 null 时删除该 key。
     */
    public void put(String key, String value) {
        // For example, put("history", null) deletes the file, so a later getAsString("history")
        // returns null.
        if (value == null) {
            remove(key);
            return;
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates any old content, so a shorter value never leaves bytes
            // from the previous one.
            out = new FileOutputStream(new File(cacheDir, key));
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * 没有存过时返回 null。
     */
    public String getAsString(String key) {
        File file = new File(cacheDir, key);
        // A key that was never stored and one that was removed both return null, the same as a
        // read error.
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Reads in 1 KB chunks until end of stream, so values of any length are read back in
            // full.
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            // Decoded as UTF-8, the same charset put writes, so non-ASCII text such as Chinese
            // comes back unchanged.
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public void remove(String key) {
        // delete's result is ignored; removing a missing key does nothing.
        new File(cacheDir, key).delete();
    }

    /**
     * Takes null, for when opening the stream failed, and only prints a failure to close.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
