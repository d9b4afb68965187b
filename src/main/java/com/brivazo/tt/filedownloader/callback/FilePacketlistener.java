package com.brivazo.tt.filedownloader.callback;

import com.brivazo.tt.imservice.callback.Packetlistener;

/**
 * Waits for the answer to one request on the file connection (FileSocketManager).
 */
public abstract class FilePacketlistener extends Packetlistener {
    public FilePacketlistener() {
        super();
    }
}
