package com.eltetec.offerwall.core;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.eltetec.offerwall.util.network.tools.ImageLoader;

public class Cache extends LruCache<String, Bitmap> implements ImageLoader.BitmapCache {
    /**
     * @see android.util.LruCache#LruCache(int)
     */
    public Cache() {
        super(computeCacheSize());
    }

    public Cache(int sizeInKB) {
        super(sizeInKB);
    }

    /**
     * Compute an appropriate cache size for an application based on its allocated memory.
     (1/8th the available app memory for the cache)
     */
    private static int computeCacheSize() {
        // 힙사이즈의 1/8을 캐시로 사용
        return (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    // 캐싱된 이미지의 메모리 사이즈를 KB 단위 값으로 반환
    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }
}
