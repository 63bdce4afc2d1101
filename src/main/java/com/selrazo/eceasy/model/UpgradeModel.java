/*
 * Plain bean for the upgrade answer, with a getter and a setter per field and no checks.
 */
package com.selrazo.eceasy.model;

/**
 * Answer of GET upgrade: type 1 forced, 2 optional (once per version).
 */
public class UpgradeModel {
    private String version;
    private String content;
    /**
     * The default 0 is neither 1 nor 2, so an answer without a type is neither forced nor
     * optional.
     */
    private int type;

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }
}
