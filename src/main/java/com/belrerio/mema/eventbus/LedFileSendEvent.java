/*
 * Mutable event carrying a progress value along with total and current counts. Progress is stored
 * separately, so nothing here keeps it equal to cur over total.
 */
package com.belrerio.mema.eventbus;

/**
 * 尾灯文件下发进度
 */
public class LedFileSendEvent {
    private int progress;
    private int total;
    private int cur;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCur() {
        return cur;
    }

    public void setCur(int cur) {
        this.cur = cur;
    }
}
