package com.brivazo.tt.protobuf.helper;

/**
 * Session keys: "sessionType_peerId", e.g. "1_15" for user 15, "2_3" for group 3.
 */
public class EntityChangeEngine {

    public static String getSessionKey(int peerId, int sessionType) {
        return sessionType + "_" + peerId;
    }

    /** {sessionType, peerId}, or null for a malformed key. */
    public static int[] spiltSessionKey(String sessionKey) {
        if (sessionKey == null) {
            return null;
        }
        int pos = sessionKey.indexOf('_');
        if (pos <= 0) {
            return null;
        }
        try {
            return new int[]{Integer.parseInt(sessionKey.substring(0, pos)), Integer.parseInt(sessionKey.substring(pos + 1))};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
