/*
 * Carries LED text entries as a list plus the raw text they came from, so subscribers get both
 * forms.
 */
package com.belrerio.mema.eventbus;

import com.belrerio.mema.bean.LedTextInfo;

import java.util.List;

/**
 * 更新文字
 */
public class UpdateLedTextEvent {
    /**
     * The list reference is kept as passed, so later edits by the sender are visible here.
     */
    private List<LedTextInfo> ledTextInfoList;
    private String origiText;//原始led文本

    public List<LedTextInfo> getLedTextInfoList() {
        return ledTextInfoList;
    }

    public void setLedTextInfoList(List<LedTextInfo> ledTextInfoList) {
        this.ledTextInfoList = ledTextInfoList;
    }

    public String getOrigiText() {
        return origiText;
    }

    public void setOrigiText(String origiText) {
        this.origiText = origiText;
    }
}
