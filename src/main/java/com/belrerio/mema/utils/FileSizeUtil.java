/*
 * Formats a byte count with 1024 per unit step, showing two decimals above plain bytes.
 */
package com.belrerio.mema.utils;

import java.text.DecimalFormat;

public class FileSizeUtil {
    /** A byte count as text, e.g. 1536 gives "1.50KB". */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        // Negative sizes fall into this branch and print as bytes.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1073741824) {
            return df.format(size / 1048576d) + "MB";
        }
        return df.format(size / 1073741824d) + "GB";
    }
}
