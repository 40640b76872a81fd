/*
 * Pairs a language display name with a string named languageNum. Both are null until their setters
 * are called.
 */
package com.belrerio.mema.bean;

public class LanguageSelect {

    private String languageName;

    private String languageNum;


    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public String getLanguageNum() {
        return languageNum;
    }

    public void setLanguageNum(String languageNum) {
        this.languageNum = languageNum;
    }

}
