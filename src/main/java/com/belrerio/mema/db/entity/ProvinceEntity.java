/*
 * Mutable bean holding a province row: a nullable Long id plus three Strings (provName, first and
 * adcode), set positionally by the four-argument constructor or one by one through the setters.
 */
package com.belrerio.mema.db.entity;

public class ProvinceEntity {
    private Long id;
    private String provName;
    private String first;
    /**
     * adcode is kept as a String rather than a number, so leading zeros and non-digit text survive
     * unchanged.
     */
    private String adcode;

    public ProvinceEntity(Long id, String provName, String first, String adcode) {
        this.id = id;
        this.provName = provName;
        this.first = first;
        this.adcode = adcode;
    }

    public ProvinceEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProvName() {
        return this.provName;
    }

    public void setProvName(String provName) {
        this.provName = provName;
    }

    public String getFirst() {
        return this.first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getAdcode() {
        return this.adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }
}
