/*
 * Holds three domain strings, pc, h5 and grant, as ConfigModel's domains field; each stays null
 * until its setter runs.
 */
package com.selrazo.eceasy.model;

public class DoMainModel {

    private String pc;
    private String h5;
    private String grant;

    public String getGrant() {
        return grant;
    }

    public String getH5() {
        return h5;
    }

    public String getPc() {
        return pc;
    }

    public void setGrant(String grant) {
        this.grant = grant;
    }

    public void setH5(String h5) {
        this.h5 = h5;
    }

    public void setPc(String pc) {
        this.pc = pc;
    }
}
