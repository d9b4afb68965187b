/*
 * One ready signal for each fragment, named by its constant.
 */
package com.brivazo.tt.imservice.event;

public enum FragmentEvent {

    CHAT_FRAGMENT_READY,
    CONTACTS_FRAGMENT_READY,
    MY_FRAGMENT_READY,
    ENJOY_WORKING_FRAGMENT_READY
}
