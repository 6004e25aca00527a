package com.norvano.model.protocol.params;

/**
 * Request body of an SMS code request: the phone number and the SMS type (2 bind, 3 reset, 4 login).
 */
public class SmsParams {

    private String phone;
    /**
     * Sent as a JSON number, not a string.
     */
    private int type;

    public SmsParams(String phone, int type) {
        this.phone = phone;
        this.type = type;
    }
}
