/*
 * Holds the community id as a long, unlike the int used by CommunityDetailRequest and
 * ModifyCommunityRequest, plus privacy status and session strings.
 */
package com.belrerio.mema.network.bean.request;

public class DeleteCommunityRequest {
    private long communityId;
    private String privacyStatus;
    private String session;

    public void setCommunityId(long communityId) {
        this.communityId = communityId;
    }

    public void setPrivacyStatus(String privacyStatus) {
        this.privacyStatus = privacyStatus;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
