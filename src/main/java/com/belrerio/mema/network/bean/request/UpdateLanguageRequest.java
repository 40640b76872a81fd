/*
 * Carries a language String and the session value, each set through its own setter.
 */
package com.belrerio.mema.network.bean.request;

public class UpdateLanguageRequest {
    private String language;
    private String session;

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSession(String session) {
        this.session = session;
    }
}
