/*
 * Returns a cache key and a public key; ResetPasswordRequest takes a cacheKey of the same name.
 */
package com.belrerio.mema.network.bean.response;

public class GetKeyBeanResponse {
    private String cacheKey;
    private String publicKey;

    public String getCacheKey() {
        return cacheKey;
    }

    public String getPublicKey() {
        return publicKey;
    }
}
