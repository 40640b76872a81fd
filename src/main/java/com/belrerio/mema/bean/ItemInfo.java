/*
 * Mutable item with a name and two integer codes, type and typeNo. The class keeps no link between
 * the codes, and both default to zero.
 */
package com.belrerio.mema.bean;

public class ItemInfo {
    private String name;
    private int type;
    private int typeNo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTypeNo() {
        return typeNo;
    }

    public void setTypeNo(int typeNo) {
        this.typeNo = typeNo;
    }
}
