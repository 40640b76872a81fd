/*
 * Read-only progress value with red, green and blue doubles. With no setters or constructor,
 * values come only from reflection-based filling, and otherwise all are 0.0.
 */
package com.belrerio.mema.bean;

public class SpeedLine {
    private double progress;
    private double red;
    private double green;
    private double blue;

    public double getProgress() {
        return progress;
    }

    public double getRed() {
        return red;
    }

    public double getGreen() {
        return green;
    }

    public double getBlue() {
        return blue;
    }
}
