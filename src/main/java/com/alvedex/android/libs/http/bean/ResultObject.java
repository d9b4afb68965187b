/*
 * Mutable bean in which every field stays null until its setter fills it. toString joins all three
 * for logging, e.g. ResultObject{resultCode=0000, msg=ok, data={...}}.
 */
package com.alvedex.android.libs.http.bean;

/**
 * The server's reply envelope {"resultCode":"0000","msg":...,"data":...}; data is kept as JSON text.
 */
public class ResultObject {

    /**
     * Kept as a string, so compare it against "0000" with equals, not as a number.
     */
    private String resultCode;
    private String msg;
    private String data;

    public ResultObject() {
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ResultObject{resultCode=" + resultCode + ", msg=" + msg + ", data=" + data + "}";
    }
}
