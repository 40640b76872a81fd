/*
 * Pairs a language string with an int languageNum. The two are set independently, so nothing here
 * keeps them matching.
 */
package com.belrerio.mema.network.bean.response;

public class EBikeLanguageResponse {
    private String language;
    private int languageNum;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getLanguageNum() {
        return languageNum;
    }

    public void setLanguageNum(int languageNum) {
        this.languageNum = languageNum;
    }
}
