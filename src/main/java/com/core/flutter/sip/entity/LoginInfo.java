/*
 * Holds the credentials of one login: the account, its password and a uuid. It is a mutable bean
 * that can be filled through the constructor or the setters.
 */
package com.core.flutter.sip.entity;

/**
 * 登录信息
 */
public class LoginInfo {
    private String account;
    private String password;
    private String uuid;

    /**
     * The no-argument constructor leaves all three fields null until the setters fill them.
     */
    public LoginInfo() {
    }

    public LoginInfo(String account, String password, String uuid) {
        this.account = account;
        this.password = password;
        this.uuid = uuid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Leaves the password out, so printing or logging the object never shows it.
        return "LoginInfo{account='" + account + "', uuid='" + uuid + "'}";
    }
}
