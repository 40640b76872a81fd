/*
 * Holds the cache key string for the image folder value.
 */
package com.belrerio.mema.constant;

public interface ACacheKey {
    String IMG_FOLDER = "IMG_FOLDER";
}
