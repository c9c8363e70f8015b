/*
 * Holds one reply as five nullable fields, with free-form results in the data map; toString prints
 * all five.
 */
package com.ys.acs.web;

import java.util.Map;

/**
 * A JSON answer of the tunnel server: {code, success, requestId, message, data}.
 */
public class ResponseMessage {
    /**
     * code and success are boxed, so a reply without them leaves null rather than 0 or false;
     * callers must check for null before unboxing.
     */
    private Integer code;
    private Boolean success;
    private String requestId;
    private String message;
    /**
     * Values are plain Objects, so callers must cast each one by its key.
     */
    private Map<String, Object> data;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null message prints as 'null'.
        return "ResponseMessage{code=" + code + ", success=" + success + ", requestId='" + requestId
                + "', message='" + message + "', data=" + data + '}';
    }
}
