/*
 * An award entry with a name, a count and a probability. The numbers are boxed, so they can be
 * null, and unboxing a null into an int throws.
 */
package com.belrerio.mema.bean;

public class AwardInfo {
    private String awardName;
    private Integer awardNum;
    private Integer probability;

    public String getAwardName() {
        return awardName;
    }

    public void setAwardName(String awardName) {
        this.awardName = awardName;
    }

    public Integer getAwardNum() {
        return awardNum;
    }

    public void setAwardNum(Integer awardNum) {
        this.awardNum = awardNum;
    }

    public Integer getProbability() {
        return probability;
    }

    public void setProbability(Integer probability) {
        this.probability = probability;
    }
}
