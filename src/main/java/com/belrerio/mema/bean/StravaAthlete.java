/*
 * Read-only holder of a long id, exposed through one getter.
 */
package com.belrerio.mema.bean;

public class StravaAthlete {
    // a number: token replies pass through Object, where a String id would read "555.0"
    private long id;

    public long getId() {
        return id;
    }
}
