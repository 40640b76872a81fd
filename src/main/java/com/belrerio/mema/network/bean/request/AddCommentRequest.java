/*
 * Carries the body of one comment request: two ids, the comment text and a session string, each
 * with a plain getter and setter.
 */
package com.belrerio.mema.network.bean.request;

public class AddCommentRequest {

    /**
     * commId : 0
     * commUserId : 0
     * comments : string
     * session : string
     */

    private int commId;
    /**
     * Boxed Long, so it may be null when unset, while commId is a primitive int that reads 0.
     */
    private Long commUserId;
    private String comments;
    private String session;

    public int getCommId() {
        return commId;
    }

    public void setCommId(int commId) {
        this.commId = commId;
    }

    public Long getCommUserId() {
        return commUserId;
    }

    public void setCommUserId(Long commUserId) {
        this.commUserId = commUserId;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
