package com.norvano.common.network.result;

/**
 * An account server answer: the result flag, the server message and the data.
 */
public class BaseBean {

    /**
     * Filled by field name from the answer; renaming a field changes the JSON key it reads.
     */
    private boolean result;
    private String msg;
    private Object data;

    public boolean isResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
