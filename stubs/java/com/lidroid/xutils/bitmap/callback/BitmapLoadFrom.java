// Replacement of xUtils' BitmapLoadFrom for this project: where a bitmap came from (always its URI).
package com.lidroid.xutils.bitmap.callback;

/**
 * Only URI; xUtils also has MEMORY_CACHE and DISK_CACHE.
 */
public enum BitmapLoadFrom { URI }
