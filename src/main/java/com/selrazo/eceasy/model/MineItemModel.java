/*
 * Plain bean for one profile link row, with a getter and a setter per field and no checks.
 */
package com.selrazo.eceasy.model;

/**
 * A link row of the profile page (user/account-links); need_login 1 asks for login first.
 */
public class MineItemModel {
    private String icon;
    private String title;
    private String url;
    /**
     * An int flag rather than a boolean. Only 1 asks for login, so the default 0, or any other
     * value, does not.
     */
    private int need_login;

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getNeed_login() {
        return need_login;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setNeed_login(int need_login) {
        this.need_login = need_login;
    }
}
