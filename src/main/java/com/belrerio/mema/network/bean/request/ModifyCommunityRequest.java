/*
 * Holds the same three values as CommunityDetailRequest (privacyStatus, an int communityId and a
 * session), declared in a different order but set the same way.
 */
package com.belrerio.mema.network.bean.request;

public class ModifyCommunityRequest {
    private String privacyStatus;
    private int communityId;
    private String session;

    public void setPrivacyStatus(String privacyStatus) {
        this.privacyStatus = privacyStatus;
    }

    public void setCommunityId(int communityId) {
        this.communityId = communityId;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
