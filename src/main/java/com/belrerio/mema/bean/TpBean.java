/*
 * Read-only token holder with access and refresh tokens, a token type and expires_in as an int,
 * unlike StravaBean's long expires_at.
 */
package com.belrerio.mema.bean;

public class TpBean {
    private String access_token;
    private int expires_in;
    private String refresh_token;
    private String token_type;

    public String getAccess_token() {
        return access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getToken_type() {
        return token_type;
    }
}
