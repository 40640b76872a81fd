/*
 * Serializable holder of one certification image link; Comment keeps a list of these.
 */
package com.belrerio.mema.network.bean;

import java.io.Serializable;

public class CerInfo implements Serializable {
    private String certifiImg;

    public String getCertifiImg() {
        return certifiImg;
    }
}
