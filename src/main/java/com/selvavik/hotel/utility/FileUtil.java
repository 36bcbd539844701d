/*
 * Copies an InputStream into a file and deletes files or whole directory trees. inputstream2File
 * reports success as a boolean and, if copying fails, calls DeleteFile to remove the partial file.
 */
package com.selvavik.hotel.utility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    private static final String TAG = "FileUtil";
    /**
     * Reads in 4 KB chunks until read returns -1, and result becomes true only after the whole
     * stream has been written. The input stream is not closed here, so the caller keeps ownership
     * of it.
     */
    public static boolean inputstream2File(InputStream is,
                                           String path) throws IOException {
        boolean result = false;
        final File file = new File(path);
        BufferedOutputStream bos = null;
        try {
            byte[] bytes = new byte[4 * 1024];
            bos = new BufferedOutputStream(new FileOutputStream(file));
            int count = 0;
            while ((count = is.read(bytes)) != -1) {
                bos.write(bytes, 0, count);
            }
            result = true;
        } catch (Exception e) {
            Debug.log(TAG, "put(String url, InputStream stream) error:" + e.toString());
            DeleteFile(file);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Deletes depth-first, removing children before their directory, because File.delete fails on
     * a non-empty directory. A missing path only logs a message.
     */
    public static void DeleteFile(File file) {
        if (!file.exists())
            Debug.log("------", "缓存文件夹已空");
        else {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] childFile = file.listFiles();
                // listFiles returns null on an I/O error, and in that case, as with an empty
                // folder, the folder itself is deleted directly.
                if ((childFile == null) || (childFile.length == 0)) {
                    file.delete();
                    Debug.log("------", "删除中");
                    return;
                }
                for (File f : childFile) {
                    DeleteFile(f);
                }
                file.delete();
            }
        }
    }
}
