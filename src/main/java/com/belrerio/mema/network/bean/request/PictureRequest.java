/*
 * Carries edition and funct strings, with no session field; each stays null until it is set.
 */
package com.belrerio.mema.network.bean.request;

public class PictureRequest {
    private String edition;
    private String funct;

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setFunct(String funct) {
        this.funct = funct;
    }
}
