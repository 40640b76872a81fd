/*
 * Holds one string, secretkey, readable through its getter and null when unset.
 */
package com.belrerio.mema.network.bean.response;

public class StravaResponse {
    private String secretkey;

    public String getSecretkey() {
        return secretkey;
    }
}
