/*
 * Extends BaseBean with a token string, a uin number and a Cfg. All three stay as plain stored
 * values until their setters run.
 */
package com.talderia.tw.bean;

import com.talderia.tw.model.Cfg;

public class User extends BaseBean {
    private String token;
    /**
     * Starts at -1, not zero, so code that reads it before setUin runs gets -1.
     */
    private long uin = -1;
    private Cfg cfg;
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getUin() {
        return uin;
    }

    public void setUin(long uin) {
        this.uin = uin;
    }

    public Cfg getCfg() {
        return cfg;
    }

    public void setCfg(Cfg cfg) {
        this.cfg = cfg;
    }
}
