/*
 * Mutable bean pairing a nullable Long id with a radio name string. It has no logic, and either
 * field may be null, including right after the no-arg constructor.
 */
package com.belrerio.mema.db.entity;

public class SensorRadioEntity {
    private Long id;
    private String radioName;

    public SensorRadioEntity(Long id, String radioName) {
        this.id = id;
        this.radioName = radioName;
    }

    public SensorRadioEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRadioName() {
        return this.radioName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }
}
