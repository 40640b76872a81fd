/*
 * Holds a text to translate with its source and target language as Strings; the setters are
 * independent, so they may be called in any order.
 */
package com.belrerio.mema.network.bean.request;

public class TranslationTextRequest {
    private String targetLanguage;
    private String sourceLanguage;
    private String text;

    public void setTargetLanguage(String targetLanguage) {
        this.targetLanguage = targetLanguage;
    }

    public void setSourceLanguage(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }

    public void setText(String text) {
        this.text = text;
    }
}
