/*
 * Maps a provider code to one of the two shared storage singletons: 0 gives the external-storage
 * store and 1 the internal store built from the context. Any other code returns null.
 */
package com.selvavik.hotel.webhacker.storage;

import android.content.Context;

/**
 * 存储器实现方式提供者
 */
public class StorageFactory {
    public static final int SDCARD_PROVIDER = 0;
    public static final int DEVICE_PROVIDER = 1;

    public static Storage getProvider(Context context, int providerType) {
        Storage storage = null;
        switch (providerType) {
            case SDCARD_PROVIDER:
                storage = SDCardStorage.getInstance();
                break;
            case DEVICE_PROVIDER:
                storage = DeviceStorage.getInstance(context);
                break;
            default:
                break;
        }
        return storage;
    }
}
