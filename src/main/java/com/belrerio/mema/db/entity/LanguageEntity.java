/*
 * Holds one language record: a nullable Long id, a languageName, an int num and a remark, set all
 * at once through the full constructor or one at a time through setters.
 */
package com.belrerio.mema.db.entity;

public class LanguageEntity {
    /**
     * id is boxed, so it stays null until assigned, while num reads 0 after the no-arg
     * constructor.
     */
    private Long id;
    private String languageName;
    private int num;
    private String remark;

    public LanguageEntity(Long id, String languageName, int num, String remark) {
        this.id = id;
        this.languageName = languageName;
        this.num = num;
        this.remark = remark;
    }

    public LanguageEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLanguageName() {
        return this.languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public int getNum() {
        return this.num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
