/*
 * Resolves a Uri to a file name or a file path by querying its content provider, and falls back to
 * the Uri's own parts. Each cursor is closed by try-with-resources.
 */
package com.belrerio.mema.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

public class UriUtils {

    /** Display name of the file behind uri, e.g. "ride.fit". */
    public static String getFileNameForUri(Context context, Uri uri) {
        // Only content Uris are queried. A file Uri, or a query that returns no row, falls through
        // to the last path segment, which is null for a Uri with no path.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor c = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    return c.getString(0);
                }
            }
        }
        return uri.getLastPathSegment();
    }

    /** File system path of uri; null when the provider does not give one. */
    public static String getPathForUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Every scheme other than file is asked for the DATA column; a null cursor or an empty one
        // ends in null.
        try (Cursor c = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        }
        return null;
    }
}
