/*
 * Read-only token response. Its fields carry snake_case names and have neither setters nor a
 * constructor, so values arrive only through reflection-based field mapping; otherwise they stay
 * null or zero.
 */
package com.belrerio.mema.bean;

public class KomootBean {
    private String access_token;
    private int expires_in;
    private String refresh_token;
    private String token_type;
    private String username;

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

    public String getUsername() {
        return username;
    }
}
