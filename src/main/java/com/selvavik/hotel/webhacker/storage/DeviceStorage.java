/*
 * Stores and reads keyed files under the app's internal files directory, where each key is a path
 * relative to that directory and getFile turns it into a File. Callers get one shared instance
 * from getInstance. The constructor creates the directory once, and every other method resolves
 * keys against the stored directory. Readers receive open streams that they must close themselves.
 */
package com.selvavik.hotel.webhacker.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 保存在手机上的存储器，物理路径为应用的files目录
 */
public class DeviceStorage implements Storage {
    private static final String TAG = "GTGJ_DeviceStorage";

    private Context mContext;
    private static DeviceStorage mInstance;
    private File mStorageDirectory;

    /**
     * Lazily creates the shared instance; later calls return that first instance and ignore the
     * context they pass.
     */
    public synchronized static DeviceStorage getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DeviceStorage(context);
        }
        return mInstance;
    }

    /**
     * The constructor is public, so callers can also build separate instances outside the shared
     * one.
     */
    public DeviceStorage(Context context) {
        mContext = context;

        // Create our internal storage directory
        File directory = new File(mContext.getFilesDir().getPath());
        createDirectory(directory);
        mStorageDirectory = directory;
    }

    /**
     * 判断给定的key（文件名）是否存在
     */
    @Override
    public boolean exist(String key) {
        return getFile(key).exists();
    }

    /**
     * 获得指定key（文件名）的输入流
     */
    @Override
    public InputStream get(String key) {
        FileInputStream fis = null;
        // Returns null instead of throwing when the file can't be opened, for example when the key
        // doesn't exist.
        try {
            fis = new FileInputStream(getFile(key));
        } catch (Exception e) {
        }
        return fis;
    }

    /**
     * 存储输入流
     */
    @Override
    public boolean set(String key, InputStream is) {
        boolean isSuccess = false;
        // Null or empty keys are refused before any file work, and the method returns false.
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "key is null or empty.");
            return isSuccess;
        }
        InputStream in = new BufferedInputStream(is);
        OutputStream os = null;
        try {
            // Nested keys get their parent folders created first; for key "img/logo.png", index is
            // 3 and folder "img" is made.
            if (key.contains(File.separator)) {
                int index = key.lastIndexOf(File.separator);
                String folderName = key.substring(0, index);
                createDirectory(getFile(folderName));
            }
            // if the file not exist, it will create an new one,
            File f = getFile(key);
            // Any existing file is removed, so the write replaces the old content instead of
            // appending to it.
            if (f.exists()) {
                f.delete();
            }
            os = new BufferedOutputStream(new FileOutputStream(getFile(key)));
            byte[] b = new byte[2048];
            int length;
            // Copies in 2048-byte chunks until read returns 0 or -1; the caller's stream is read
            // to its end but not closed here.
            while ((length = in.read(b)) > 0) {
                os.write(b, 0, length);
            }
            // Closing happens before success is set, so a failed flush of buffered bytes still
            // counts as a failure.
            os.close();
            isSuccess = true;
        } catch (IOException e) {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            // A partly written file is deleted, so a failed write leaves no truncated file under
            // the key.
            File f = getFile(key);
            if (f.exists()) {
                f.delete();
            }
        }
        return isSuccess;
    }

    /**
     * 删除指定的文件，若不存在返回false
     */
    @Override
    public boolean delete(String key) {
        // Returns true only when the file existed before the call; a missing key gives false.
        boolean isSuccess = false;
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "key is null or empty.");
            return isSuccess;
        }

        try {
            File f = getFile(key);
            if (f.exists()) {
                f.delete();
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    private File getFile(String hash) {
        // Joins the storage directory, a separator and the key as given, so a key like "a/b.txt"
        // maps to a nested path.
        return new File(mStorageDirectory.toString() + File.separator + hash);
    }

    /**
     * 查找某文件的路径
     */
    @Override
    public String getFilePath(String key) {
        String filePath = null;
        if (!TextUtils.isEmpty(key)) {
            // Resolves the same path as getFile, but returns null for an empty key or a file that
            // doesn't exist.
            File f = new File(mStorageDirectory.toString() + File.separator + key);
            if (f.exists()) {
                filePath = f.getPath();
            }
        }
        return filePath;
    }

    private void createDirectory(File directory) {
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    /**
     * 获取对应文件夹下的所有文件，以key-value形式保存(key为文件名,value为文件流)
     */
    @Override
    public Map<String, InputStream> getFiles(String folder) {
        // Returns an empty map when the folder is missing; each value is an open stream that the
        // caller must close.
        File file = getFile(folder);
        InputStream input;
        Map<String, InputStream> map = new HashMap<String, InputStream>();
        try {
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null && file.length() > 0) {
                    for (File f : files) {
                        String filename = f.getName();
                        input = new FileInputStream(f);
                        map.put(filename, input);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
