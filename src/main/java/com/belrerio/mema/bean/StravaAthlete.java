package com.belrerio.mema.bean;

public class StravaAthlete {
    private String id;

    public String getId() {
        return id;
    }
}
