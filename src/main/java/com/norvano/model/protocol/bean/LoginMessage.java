package com.norvano.model.protocol.bean;

/**
 * The account a login answers: user id, user name and password.
 */
public class LoginMessage {

    private String uid;
    private String uname;
    private String pwd;

    public LoginMessage() {
    }

    public LoginMessage(String uid, String uname, String pwd) {
        this.uid = uid;
        this.uname = uname;
        this.pwd = pwd;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getPwd() {
        return pwd;
    }
}
