/*
 * Keeps keyed files in a hotelmanager folder under the device's external storage, with the same
 * read, write, delete and listing contract as the internal store. Callers get a single instance
 * from getInstance. The private constructor creates the folder once, and every key resolves
 * through getFile to a path under that folder.
 */
package com.selvavik.hotel.webhacker.storage;

import android.os.Environment;
import android.text.TextUtils;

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
 * 存储在sd卡上的文件系统，物理路径为外部存储下的hotelmanager目录
 */
public class SDCardStorage implements Storage {
    private static SDCardStorage mInstance;
    private File mStorageDirectory;

    public synchronized static SDCardStorage getInstance() {
        if (mInstance == null) {
            mInstance = new SDCardStorage();
        }
        return mInstance;
    }

    /**
     * The constructor is private, so getInstance is the only way to get an instance.
     */
    private SDCardStorage() {
        // Create our external storage directory
        File directory = new File(Environment.getExternalStorageDirectory(), "hotelmanager");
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
        try {
            // Returns null instead of throwing when the file can't be opened, such as for a
            // missing key.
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
        // Unlike the internal store, there is no empty-key check and no parent folders are
        // created. A nested key whose folder doesn't exist fails to open with an IOException, and
        // the method returns false.
        InputStream in = new BufferedInputStream(is);
        OutputStream os = null;
        try {
            // if the file not exist, it will create an new one,
            File f = getFile(key);
            // Any old file is removed first, so its content is fully replaced.
            if (f.exists()) {
                f.delete();
            }
            os = new BufferedOutputStream(new FileOutputStream(getFile(key)));
            byte[] b = new byte[2048];
            int length;
            while ((length = in.read(b)) > 0) {
                os.write(b, 0, length);
            }
            // Closing before setting success means a failed flush still returns false.
            os.close();
            isSuccess = true;
        } catch (IOException e) {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
            // A partial file left by a failed copy is deleted.
            File f = getFile(key);
            if (f.exists()) {
                f.delete();
            }
        }
        return isSuccess;
    }

    /**
     * 删除指定的文件
     */
    @Override
    public boolean delete(String key) {
        // Returns true even when the key didn't exist; false comes only from an exception.
        boolean isSuccess;
        try {
            File f = getFile(key);
            if (f.exists()) {
                f.delete();
            }
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    private File getFile(String hash) {
        // The key is appended as a relative path under the hotelmanager folder.
        return new File(mStorageDirectory.toString() + File.separator + hash);
    }

    /**
     * 查找某文件的路径
     */
    @Override
    public String getFilePath(String key) {
        String filePath = null;
        if (!TextUtils.isEmpty(key)) {
            // Gives null for an empty key or a missing file, otherwise the resolved path.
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
        File file = getFile(folder);
        InputStream input;
        Map<String, InputStream> map = new HashMap<String, InputStream>();
        try {
            if (file.exists()) {
                File[] files = file.listFiles();
                // Each file in the folder is opened as a stream keyed by its name. If one open
                // fails, the map keeps the streams opened so far.
                if (files != null && files.length > 0) {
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
