/*
 * Wraps a native library named security, loaded once when the class initializes, exposing native
 * calls that return bytes plus String helpers; getInstance lazily creates one shared instance
 * under a class lock.
 */
package com.alvedex.android.jnilibs.security;

public class Security {
    static {
        System.loadLibrary("security");
    }
    public native byte[] EncryptMsg(String strMsg);//加密 字符

    public native byte[] DecryptMsg(String strEncMsg);//解密 字节

    public native byte[] EncryptMsgChar(byte[] chars);

    public native byte[] EncryptPass(String strMsg);

    public String encryptStr(String str) {
        // The native result bytes are turned back into a String with the platform default charset.
        return new String(EncryptMsg2(str));
    }

    public String decryptStr(String str) {
        return new String(DecryptMsg(str));
    }

    public byte[] EncryptMsg2(String strMsg) {//加密 字节
        byte[] chars = strMsg.getBytes();

        byte[] desChars = new byte[chars.length + 1];

        System.arraycopy(chars, 0, desChars, 0, chars.length);

        // Appends one zero byte after the default-charset bytes, so "ab" becomes 3 bytes ending in
        // 0 before EncryptMsgChar sees them.
        desChars[chars.length] = 0;

        return EncryptMsgChar(desChars);
    }


    public static Security getInstance() {
        synchronized (Security.class) {
            if (m_pInstance == null) {
                m_pInstance = new Security();
            }
            return m_pInstance;
        }
    }

    private static Security m_pInstance;
}
