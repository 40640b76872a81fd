/*
 * Read-only holder of a token reply: the athlete, access and refresh tokens, token type and a long
 * expires_at. The snake_case field names are matched by the getters.
 */
package com.belrerio.mema.bean;

public class StravaBean {
    private StravaAthlete athlete;
    private String access_token;
    private long expires_at;
    private String refresh_token;
    private String token_type;

    public StravaAthlete getAthlete() {
        return athlete;
    }

    public String getAccess_token() {
        return access_token;
    }

    public long getExpires_at() {
        return expires_at;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getToken_type() {
        return token_type;
    }
}
