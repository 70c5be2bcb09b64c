/*
 * Holds a place's name, x and y coordinates, address and a vatidTime string, each read and written
 * through a plain getter and setter with no checks.
 */
package com.bridevex.dingweiqinren.widget;

public class DRRBean{
    private static final long serialVersionUID = 1L;

    private String name; //名称
    /**
     * Coordinates are boxed Double, so they stay null until set and callers must check before
     * unboxing.
     */
    private Double xcoord; //x坐标
    private Double ycoord; //y坐标
    private String address; //地址
    private String vatidTime;

    public String getName() {
        return name;
    }

    public Double getXcoord() {
        return xcoord;
    }

    public Double getYcoord() {
        return ycoord;
    }

    public String getAddress() {
        return address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setXcoord(Double xcoord) {
        this.xcoord = xcoord;
    }

    public void setYcoord(Double ycoord) {
        this.ycoord = ycoord;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVatidTime() {
        return vatidTime;
    }

    public void setVatidTime(String vatidTime) {
        this.vatidTime = vatidTime;
    }
}
