/*
 * Holds the connection settings of a server: an int port plus ip, name and password strings, each
 * with getter and setter. The strings stay null and port stays 0 until set, and nothing here
 * validates them.
 */
package com.belrerio.mema.ble.bean;

public class ServerSetting {
    private int port;
    private String ip;
    private String name;
    private String password;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Lists all four fields in the order port, ip, name, password; a null string prints as "null".
     */
    @Override
    public String toString() {
        return "ServerSetting{" +
                "port=" + port +
                ", ip=" + ip +
                ", name=" + name +
                ", password=" + password +
                '}';
    }
}
