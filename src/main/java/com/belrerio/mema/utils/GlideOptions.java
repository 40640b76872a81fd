package com.belrerio.mema.utils;

import com.bumptech.glide.request.RequestOptions;

/**
 * The RequestOptions type of GlideRequests, written by hand in place of Glide's generated one
 * (no annotation processor runs). It adds no option of its own.
 */
public final class GlideOptions extends RequestOptions {
}
