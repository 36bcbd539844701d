package com.selvavik.hotel.webhacker.storage;

import java.io.InputStream;
import java.util.Map;

/**
 * 存储器：以key（相对路径的文件名）存取文件流
 */
public interface Storage {

    /**
     * 判断给定的key（文件名）是否存在
     */
    boolean exist(String key);

    /**
     * 获得指定key的输入流，不存在时返回null，调用者负责关闭
     */
    InputStream get(String key);

    /**
     * 把输入流存为key，成功返回true
     */
    boolean set(String key, InputStream is);

    /**
     * 删除key对应的文件
     */
    boolean delete(String key);

    /**
     * key对应文件的路径，不存在时返回null
     */
    String getFilePath(String key);

    /**
     * 文件夹下的所有文件：文件名 -> 已打开的文件流
     */
    Map<String, InputStream> getFiles(String folder);
}
