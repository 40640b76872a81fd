/*
 * Pairs an integer typeNo with a name. There are no checks: typeNo defaults to zero and name to
 * null.
 */
package com.belrerio.mema.bean;

public class ItemTypeInfo {
    private int typeNo;
    private String name;

    public int getTypeNo() {
        return typeNo;
    }

    public void setTypeNo(int typeNo) {
        this.typeNo = typeNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
