package com.talrira.model;

/**
 * One app of the store's catalogue, as the server's list names it.
 */
public class AppModel {
    public String name;
    public String pkgName;
    public String url;
    public String ico;
    /** A whole number as text. */
    public String ver;
    /** "0" shows the app on the main grid; any other value hides it behind keytr. */
    public String is_show;
    public String keytr;

    public String getName() {
        return name;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getUrl() {
        return url;
    }

    public String getIco() {
        return ico;
    }

    public String getVer() {
        return ver;
    }

    public String getIs_show() {
        return is_show;
    }

    public String getKeytr() {
        return keytr;
    }
}
