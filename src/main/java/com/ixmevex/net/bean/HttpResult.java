/*
 * The envelope every server call returns. Callers read status through isStatus and then use data,
 * which may still be null when the status is true.
 */
package com.ixmevex.net.bean;

/**
 * The server's answer: {status, msg, data}.
 */
public class HttpResult<T> {
    /**
     * The field is public, unlike msg and data, so it can be read or set without the accessors.
     */
    public boolean status;
    private String msg;
    private T data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
