/*
 * Mutable bean holding a content string for a user id, with an int type, a commId, and language
 * and sourceLanguage strings. It has no logic: values are stored and returned as given.
 */
package com.belrerio.mema.db.entity;

public class TranslationEntity {
    private Long id;
    private long userId;
    private int type;
    /**
     * commId is a primitive long, so after the no-arg constructor its 0 looks the same as a real
     * 0. Only the Long id can be null.
     */
    private long commId;
    private String content;
    /**
     * language and sourceLanguage are adjacent Strings in the constructor. Passing them in reverse
     * compiles, and no language-code format is checked.
     */
    private String language;
    private String sourceLanguage;

    public TranslationEntity(Long id, long userId, int type, long commId, String content, String language, String sourceLanguage) {
        this.id = id;
        this.userId = userId;
        this.type = type;
        this.commId = commId;
        this.content = content;
        this.language = language;
        this.sourceLanguage = sourceLanguage;
    }

    public TranslationEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCommId() {
        return this.commId;
    }

    public void setCommId(long commId) {
        this.commId = commId;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSourceLanguage() {
        return this.sourceLanguage;
    }

    public void setSourceLanguage(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }
}
