/*
 * Carries three int codes named meg, service and sound, with getters and setters and no other
 * logic; each stays 0 until set.
 */
package com.belrerio.mema.bean;

public class MqMsgPlayVoice {

    /***
     * 报警
     */
    private int meg;

    /**
     * 业务
     */
    private int service;

    /**
     * 业务内容
     */
    private int sound;


    public int getMeg() {
        return meg;
    }

    public void setMeg(int meg) {
        this.meg = meg;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public int getSound() {
        return sound;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }
}
