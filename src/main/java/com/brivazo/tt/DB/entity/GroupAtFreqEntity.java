/*
 * Pairs a member id with a mention count; GroupEntity builds a list of these from its atFreq JSON
 * with fastjson and writes the list back after counting.
 */
package com.brivazo.tt.DB.entity;

import java.io.Serializable;

/**
 * How often the logged-in user has @-mentioned one member of a group.
 */
public class GroupAtFreqEntity implements Serializable {
    private int peerId;
    private int frequency;

    /**
     * Lets the JSON parser create instances before filling them through the setters.
     */
    public GroupAtFreqEntity() {
    }

    public GroupAtFreqEntity(int peerId, int frequency) {
        this.peerId = peerId;
        this.frequency = frequency;
    }

    public int getPeerId() {
        return peerId;
    }

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
}
