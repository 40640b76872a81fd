/*
 * Pairs a password string with a publicKey string; both stay null until their setters run.
 */
package com.belrerio.mema.network.bean.request;

public class EncryptionRequest {
    private String password;
    private String publicKey;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
