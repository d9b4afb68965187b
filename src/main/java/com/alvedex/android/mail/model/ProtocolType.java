/*
 * Maps the three mail protocols to the int codes 0 to 2 and back again.
 */
package com.alvedex.android.mail.model;

public enum ProtocolType {

    ProtocolHYY(0),
    ProtocolIMap(1),
    ProtocolPop(2);

    private int value = 0;

    private ProtocolType(int value) {
        this.value = value;
    }

    /**
     * Overloads the enum's built-in valueOf(String); any code outside 0 to 2, for example 7 or -1,
     * falls back to ProtocolIMap rather than failing.
     */
    public static ProtocolType valueOf(int value) {
        switch (value) {
            case 0:
                return ProtocolHYY;
            case 1:
                return ProtocolIMap;
            case 2:
                return ProtocolPop;
            default:
                return ProtocolIMap;
        }
    }

    public int value() {
        return this.value;
    }
}
