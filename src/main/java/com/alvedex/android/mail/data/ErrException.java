package com.alvedex.android.mail.data;

/**
 * Carries a helper's error code and message through an rx onError.
 */
public class ErrException extends Exception {
    private static final long serialVersionUID = 1L;

    public int errCode;
    public String errMsg;

    public ErrException(int errCode, String errMsg) {
        super(errCode + ":" + errMsg);
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}
