package com.norvano.model.protocol.bean;

/**
 * The account a login answers: user id, user name and password.
 */
public class LoginMessage {

    /**
     * Filled by field name from the login answer's data; renaming a field changes the key it
     * reads.
     */
    private String uid;
    private String uname;
    private String pwd;

    public LoginMessage() {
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
