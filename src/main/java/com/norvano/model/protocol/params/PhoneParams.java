package com.norvano.model.protocol.params;

/**
 * Request body of phone login and phone binding: the phone number and its SMS code.
 */
public class PhoneParams {

    /**
     * Sent by field name, so these names are the JSON keys.
     */
    private String phone;
    private String code;

    public PhoneParams(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }
}
