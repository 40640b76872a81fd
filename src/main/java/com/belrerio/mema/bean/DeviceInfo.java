/*
 * Describes one kind of device for listing and pairing screens. It holds a search image, a short
 * and a full name, a product code, and four state styles (on, off, half-open, paired). All of
 * these except productNoStr are ints, and the class only stores and returns them through getters
 * and setters.
 */
package com.belrerio.mema.bean;

public class DeviceInfo {

    /**
     * 显示搜索图片
     */
    private int devSearchRes;

    /**
     * 设备名称
     */
    private int name;

    /**
     * 完整名称
     */
    private int allName;

    /**
     * 产品码
     */
    private int productNo;

    /**
     * 产品码显示
     */
    private String productNoStr;

    /**
     * 设备打开样式
     */
    private int devOnRes;

    /**
     * 设备关闭样式
     */
    private int devOffRes;

    /**
     * 设备半打开样式
     */
    private int devHalfRes;

    /**
     * 设备已配对、去解绑样式
     */
    private int devPairRes;

    public int getDevSearchRes() {
        return devSearchRes;
    }

    public void setDevSearchRes(int devSearchRes) {
        this.devSearchRes = devSearchRes;
    }


    /**
     * Returns an int, not text, so the caller must turn it into a label itself; allName works the
     * same way.
     */
    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }

    public int getAllName() {
        return allName;
    }

    public void setAllName(int allName) {
        this.allName = allName;
    }

    /**
     * The int product code is stored apart from productNoStr. Neither setter updates the other, so
     * both must be set whenever the code changes.
     */
    public int getProductNo() {
        return productNo;
    }

    public void setProductNo(int productNo) {
        this.productNo = productNo;
    }

    public String getProductNoStr() {
        return productNoStr;
    }

    public void setProductNoStr(String productNoStr) {
        this.productNoStr = productNoStr;
    }

    public int getDevOnRes() {
        return devOnRes;
    }

    public void setDevOnRes(int devOnRes) {
        this.devOnRes = devOnRes;
    }

    public int getDevOffRes() {
        return devOffRes;
    }

    public void setDevOffRes(int devOffRes) {
        this.devOffRes = devOffRes;
    }

    /**
     * One of four separate state style ints. Nothing here picks among on, off, half and paired;
     * the caller chooses which getter to use.
     */
    public int getDevHalfRes() {
        return devHalfRes;
    }

    public void setDevHalfRes(int devHalfRes) {
        this.devHalfRes = devHalfRes;
    }

    public int getDevPairRes() {
        return devPairRes;
    }

    public void setDevPairRes(int devPairRes) {
        this.devPairRes = devPairRes;
    }
}
