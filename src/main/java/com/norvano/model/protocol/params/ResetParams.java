package com.norvano.model.protocol.params;

/**
 * Request body of a password reset: the phone number, its SMS code, the new password and the client
 * the request comes from.
 */
public class ResetParams {

    /**
     * Sent by field name, so these names are the JSON keys; a null field is left out of the body.
     */
    private String telephone;
    private String code;
    private String newPassword;
    private String from;

    public ResetParams(String telephone, String code, String newPassword, String from) {
        this.telephone = telephone;
        this.code = code;
        this.newPassword = newPassword;
        this.from = from;
    }
}
