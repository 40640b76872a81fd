/*
 * A setter-only object whose three strings stay null unless set.
 */
package com.belrerio.mema.network.bean.request;

/**
 * A user's feedback: the text and how to reach the user.
 */
public class AddFeedbackRequest {
    /**
     * A session that is never set is left null, and no check here catches that.
     */
    private String session;
    private String content;
    private String contact;

    public void setSession(String session) {
        this.session = session;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
