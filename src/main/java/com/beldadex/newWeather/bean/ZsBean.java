/*
 * Carries twenty-one String properties, each with a getter and setter that only read or replace
 * it, and includes every field of WeatherZsBean under the same names.
 */
package com.beldadex.newWeather.bean;

public class ZsBean {
    /**
     * Seven stems come in pairs with _s and _l suffixes (gm, yd, ktk, xcz, zwx, ssd, pollution),
     * while chy, diy, zho and fas appear only with _l; the two suffixed forms are separate fields,
     * and setting one never changes the other.
     */
    private String chy_l;
    private String ssd_l;
    private String zwx_l;
    private String xcz_l;
    private String pollution_s;
    private String pollution_l;
    private String gm_l;
    private String ktk_l;
    private String diy_l;
    /**
     * diy_shuoming is the one field whose suffix is neither _s nor _l.
     */
    private String diy_shuoming;
    /**
     * gm has no suffix and is a third field beside gm_s and gm_l, just as yd stands beside yd_s
     * and yd_l; none of them is derived from another.
     */
    private String gm;
    private String zho_l;
    private String yd_l;
    private String yd;
    private String fas_l;
    private String ktk_s;
    private String xcz_s;
    private String yd_s;
    private String zwx_s;
    private String ssd_s;
    private String gm_s;

    /**
     * Accessors are grouped in a different order from the fields, but each pair still matches its
     * field by name and keeps the underscore, as getYd_s does for yd_s.
     */
    public String getYd_s() {
        return yd_s;
    }

    public void setYd_s(String yd_s) {
        this.yd_s = yd_s;
    }

    public String getXcz_s() {
        return xcz_s;
    }

    public void setXcz_s(String xcz_s) {
        this.xcz_s = xcz_s;
    }

    public String getKtk_s() {
        return ktk_s;
    }

    public void setKtk_s(String ktk_s) {
        this.ktk_s = ktk_s;
    }

    public String getYd_l() {
        return yd_l;
    }

    public void setYd_l(String yd_l) {
        this.yd_l = yd_l;
    }

    public String getYd() {
        return yd;
    }

    public void setYd(String yd) {
        this.yd = yd;
    }

    public String getChy_l() {
        return chy_l;
    }

    public void setChy_l(String chy_l) {
        this.chy_l = chy_l;
    }

    public String getFas_l() {
        return fas_l;
    }

    public void setFas_l(String fas_l) {
        this.fas_l = fas_l;
    }

    public String getZwx_s() {
        return zwx_s;
    }

    public void setZwx_s(String zwx_s) {
        this.zwx_s = zwx_s;
    }

    public String getDiy_shuoming() {
        return diy_shuoming;
    }

    public void setDiy_shuoming(String diy_shuoming) {
        this.diy_shuoming = diy_shuoming;
    }


    /**
     * Reads gm only, so an unset gm returns null even when gm_s or gm_l are set.
     */
    public String getGm() {
        return gm;
    }

    public void setGm(String gm) {
        this.gm = gm;
    }

    public String getGm_s() {
        return gm_s;
    }

    public void setGm_s(String gm_s) {
        this.gm_s = gm_s;
    }

    public String getSsd_s() {
        return ssd_s;
    }

    public void setSsd_s(String ssd_s) {
        this.ssd_s = ssd_s;
    }

    public String getPollution_s() {
        return pollution_s;
    }

    public void setPollution_s(String pollution_s) {
        this.pollution_s = pollution_s;
    }

    public String getZho_l() {
        return zho_l;
    }

    public void setZho_l(String zho_l) {
        this.zho_l = zho_l;
    }

    public String getZwx_l() {
        return zwx_l;
    }

    public void setZwx_l(String zwx_l) {
        this.zwx_l = zwx_l;
    }

    public String getGm_l() {
        return gm_l;
    }

    public void setGm_l(String gm_l) {
        this.gm_l = gm_l;
    }

    public String getKtk_l() {
        return ktk_l;
    }

    public void setKtk_l(String ktk_l) {
        this.ktk_l = ktk_l;
    }

    public String getXcz_l() {
        return xcz_l;
    }

    public void setXcz_l(String xcz_l) {
        this.xcz_l = xcz_l;
    }

    public String getPollution_l() {
        return pollution_l;
    }

    public void setPollution_l(String pollution_l) {
        this.pollution_l = pollution_l;
    }

    public String getSsd_l() {
        return ssd_l;
    }

    public void setSsd_l(String ssd_l) {
        this.ssd_l = ssd_l;
    }

    /**
     * Last accessor pair; diy_l is never tied to diy_shuoming, so each must be set separately.
     */
    public String getDiy_l() {
        return diy_l;
    }

    public void setDiy_l(String diy_l) {
        this.diy_l = diy_l;
    }
}
