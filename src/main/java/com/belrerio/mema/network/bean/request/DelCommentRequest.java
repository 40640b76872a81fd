/*
 * Holds a comment id, an id and a session; id is the only field with a getter, so it alone can be
 * read back after it is set.
 */
package com.belrerio.mema.network.bean.request;

public class DelCommentRequest {
    private int commId;
    private int id;
    private String session;

    public void setCommId(int commId) {
        this.commId = commId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
