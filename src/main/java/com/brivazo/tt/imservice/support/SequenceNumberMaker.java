package com.brivazo.tt.imservice.support;

/**
 * Sequence numbers of the socket packets, and local ids of messages the server has not yet
 * acknowledged. Local ids are at or above LOCAL_MSG_ID_BASE; server ids stay below it.
 */
public class SequenceNumberMaker {
    public static final int LOCAL_MSG_ID_BASE = 1000000000;

    private static SequenceNumberMaker instance = new SequenceNumberMaker();

    private int seqNo = 0;
    private int lastLocalMsgId = 0;

    private SequenceNumberMaker() {
    }

    public static SequenceNumberMaker getInstance() {
        return instance;
    }

    /** 1 .. Integer.MAX_VALUE, then round again; 0 is left to server pushes. */
    public synchronized int makeSeqNo() {
        seqNo = (seqNo == Integer.MAX_VALUE) ? 1 : seqNo + 1;
        return seqNo;
    }

    /** Unique across restarts: time based (tenths of a second), and increasing within a run. */
    public synchronized int makelocalUniqueMsgId() {
        int timeId = LOCAL_MSG_ID_BASE + (int) ((System.currentTimeMillis() / 100) % LOCAL_MSG_ID_BASE);
        lastLocalMsgId = Math.max(timeId, lastLocalMsgId + 1);
        if (lastLocalMsgId < LOCAL_MSG_ID_BASE) {
            lastLocalMsgId = LOCAL_MSG_ID_BASE;
        }
        return lastLocalMsgId;
    }

    /** True for a local id, i.e. a message the server has not acknowledged. */
    public boolean isFailure(int msgId) {
        return msgId >= LOCAL_MSG_ID_BASE;
    }
}
