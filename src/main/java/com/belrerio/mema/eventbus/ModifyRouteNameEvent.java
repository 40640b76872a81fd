/*
 * Mutable event carrying a route id and its new name. They stay 0 and null unless both setters are
 * called.
 */
package com.belrerio.mema.eventbus;

/**
 * 修改路书名称
 */
public class ModifyRouteNameEvent {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
