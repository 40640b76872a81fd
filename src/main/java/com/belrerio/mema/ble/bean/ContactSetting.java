/*
 * Pairs a contact name with an int no, with getters, setters and a toString; a null name prints as
 * name=null.
 */
package com.belrerio.mema.ble.bean;

public class ContactSetting {
    private String name;
    private int no;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    @Override
    public String toString() {
        return "ContactSetting{" +
                "name=" + name +
                ", no=" + no +
                '}';
    }
}
