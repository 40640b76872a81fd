/*
 * Polling helpers built on AppRun.until. One waits until a request to a path carries some text.
 * The others wait until a RecyclerView shows a row, found by index or by the text of a view in it.
 * Each keeps what it found in a one-element array, because the lambda cannot assign a local, and
 * returns it once the wait ends.
 */
package com.belrerio.mema.social;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.AppRun;

/** What the social tests share beside AppRun: waiting for a request, and list rows. */
final class SocialRun {
    /**
     * No instances are made, and only the static helpers are used.
     */
    private SocialRun() {
    }

    /** Waits for the app to send a request to this path whose body holds this text; returns the body. */
    static String sent(String path, String text) {
        String[] body = new String[1];
        AppRun.until("a request to " + path + " holding " + text, () -> {
            try {
                // Any throw from AppRun.sent counts as no request yet. The latest body is kept
                // even when it lacks the text.
                body[0] = AppRun.sent(path);
                return body[0].contains(text);
            } catch (Throwable nothingYet) {
                return false;
            }
        });
        // Holds the body from the last poll, the one that contained the text.
        return body[0];
    }

    /** Waits for this list to show this row, and returns it. */
    static View row(View list, int n) {
        RecyclerView rv = (RecyclerView) list;
        // getChildCount counts only the row views laid out, so n indexes visible rows, not adapter
        // positions: row(list, 1) needs two rows on screen.
        AppRun.until("row " + n + " of the list", () -> rv.getChildCount() > n);
        return rv.getChildAt(n);
    }

    /** Waits for this list to show a row whose view of this id reads so, scrolling down as a user does; returns the row. */
    static View row(View list, int id, String text) {
        RecyclerView rv = (RecyclerView) list;
        View[] found = new View[1];
        AppRun.until("a row showing " + text, () -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                View v = rv.getChildAt(i).findViewById(id);
                if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                    found[0] = rv.getChildAt(i);
                    return true;
                }
            }
            // Scrolls 50 px after each miss, so rows below the screen come into view over later
            // polls.
            rv.scrollBy(0, 50);
            return false;
        });
        return found[0];
    }
}
