/*
 * Routes incoming file-service packets by command ID. Only CID_FILE_NOTIFY is handled: its payload
 * is parsed from the stream as an IMFileNotify and passed to
 * IMFileDownloader.receiverIMFileNotify. A parse IOException is logged with the command ID, and
 * any other command ID is ignored.
 */
package com.brivazo.tt.filedownloader.manager;

import com.google.protobuf.CodedInputStream;
import com.brivazo.tt.protobuf.IMBaseDefine;
import com.brivazo.tt.protobuf.IMFile;
import com.alvedex.android.libs.util.Logger;

import java.io.IOException;

public class FilePacketDispatcher {

    private static Logger logger = Logger.getLogger(FilePacketDispatcher.class);

    public static void filePacketDispatcher(int commandId, CodedInputStream buffer){
        switch (commandId){
            case IMBaseDefine.FileCmdID.CID_FILE_NOTIFY_VALUE:
                try {
                    IMFile.IMFileNotify imFileNotify = IMFile.IMFileNotify.parseFrom(buffer);
                    IMFileDownloader.receiverIMFileNotify(imFileNotify);
                } catch (IOException e) {
                    logger.e("buddyPacketDispatcher# error,cid:%d",commandId);
                }
                break;
        }
    }
}
