package com.brivazo.tt.imservice.manager;

import com.alvedex.android.libs.util.Logger;
import com.brivazo.tt.imservice.callback.Packetlistener;
import com.brivazo.tt.protobuf.IMBaseDefine;
import com.brivazo.tt.protobuf.IMOther;
import com.google.protobuf.CodedInputStream;

import java.io.IOException;

/**
 * The server's clock: the difference to the device clock, learnt at login and asked for again
 * whenever the network comes up.
 */
public class IMTimeManager extends IMManager {
    private Logger logger = Logger.getLogger(IMTimeManager.class);
    private static IMTimeManager inst = new IMTimeManager();

    /** Device time minus server time, in seconds. */
    private volatile int dValuesSerAndClient = 0;

    public static IMTimeManager instance() {
        return inst;
    }

    private IMTimeManager() {
    }

    @Override
    public void doOnStart() {
    }

    @Override
    public void reset() {
        dValuesSerAndClient = 0;
    }

    public void onLocalNetOk() {
        IMSocketManager.instance().sendRequest(IMOther.IMServerTimeReq.newBuilder().build(),
                IMBaseDefine.ServiceID.SID_OTHER_VALUE, IMBaseDefine.OtherCmdID.CID_OTHER_SERVER_TIME_REQ_VALUE,
                new Packetlistener() {
                    @Override
                    public void onSuccess(Object response) {
                        try {
                            setServerTime(IMOther.IMServerTimeRsp.parseFrom((CodedInputStream) response).getServerTime());
                        } catch (IOException e) {
                            logger.e("time#parse server time failed");
                        }
                    }

                    @Override
                    public void onFaild() {
                        logger.e("time#req server time failed");
                    }

                    @Override
                    public void onTimeout() {
                        logger.e("time#req server time timeout");
                    }
                });
    }

    /** serverTime in seconds. */
    public void setServerTime(int serverTime) {
        dValuesSerAndClient = (int) (System.currentTimeMillis() / 1000) - serverTime;
        logger.d("time#server time %d, difference %d s", serverTime, dValuesSerAndClient);
    }

    /** The server's time now, in seconds. */
    public int getServerTime() {
        return (int) (System.currentTimeMillis() / 1000) - dValuesSerAndClient;
    }

    public int getdValuesSerAndClient() {
        return dValuesSerAndClient;
    }
}
