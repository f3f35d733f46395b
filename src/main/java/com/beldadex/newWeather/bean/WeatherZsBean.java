/*
 * Carries seven String properties with plain getters and setters. Every one of its field names
 * also appears among the fields of ZsBean, so it holds a smaller set of the same values.
 */
package com.beldadex.newWeather.bean;

/**
 * Accessors keep the underscore, as getGm_s does for gm_s, and only read or replace the field, so
 * null passes through and an unset field reads as null.
 */
public class WeatherZsBean {
    private String gm_s;
    private String chy_l;
    private String gm_l;
    private String ssd_l;
    private String zwx_l;
    private String xcz_l;
    private String xcz_s;

    public String getGm_s() {
        return gm_s;
    }

    public void setGm_s(String gm_s) {
        this.gm_s = gm_s;
    }

    public String getChy_l() {
        return chy_l;
    }

    public void setChy_l(String chy_l) {
        this.chy_l = chy_l;
    }

    public String getGm_l() {
        return gm_l;
    }

    public void setGm_l(String gm_l) {
        this.gm_l = gm_l;
    }

    public String getSsd_l() {
        return ssd_l;
    }

    public void setSsd_l(String ssd_l) {
        this.ssd_l = ssd_l;
    }

    public String getZwx_l() {
        return zwx_l;
    }

    public void setZwx_l(String zwx_l) {
        this.zwx_l = zwx_l;
    }

    public String getXcz_l() {
        return xcz_l;
    }

    public void setXcz_l(String xcz_l) {
        this.xcz_l = xcz_l;
    }

    public String getXcz_s() {
        return xcz_s;
    }

    public void setXcz_s(String xcz_s) {
        this.xcz_s = xcz_s;
    }
}
