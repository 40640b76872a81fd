/*
 * Empty checks: a String counts as empty when null or zero-length, per TextUtils; Double and
 * Integer count as empty only when null.
 */
package com.belrerio.mema.fit;

import android.text.TextUtils;

public class ObjectUtil {
    public static boolean isEmpty(String object) {
        return TextUtils.isEmpty(object);
    }

    public static boolean isEmpty(Double object) {
        return object == null;
    }

    public static boolean isEmpty(Integer object) {
        return object == null;
    }
}
