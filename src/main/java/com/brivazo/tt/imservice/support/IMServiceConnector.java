package com.brivazo.tt.imservice.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivazo.tt.imservice.service.IMService;
import com.alvedex.android.libs.util.Logger;

/**
 * Binds to IMService in the same process and keeps the service object; subclasses react through
 * the two callbacks.
 */
public abstract class IMServiceConnector {

    protected static Logger logger = Logger.getLogger(IMServiceConnector.class);

    private IMService imService;

    private ServiceConnection imServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            logger.i("onService(imService)Disconnected");
            IMServiceConnector.this.onServiceDisconnected();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            logger.i("im#onService(imService)Connected");
            if (imService == null) {
                if (!(service instanceof IMService.IMServiceBinder)) {
                    logger.e("im#onServiceConnected without the IMService binder");
                    return;
                }
                IMService.IMServiceBinder binder = (IMService.IMServiceBinder) service;
                imService = binder.getService();
                if (imService == null) {
                    logger.e("im#get imService failed");
                    return;
                }
            }
            onIMServiceConnected();
        }
    };

    public IMService getIMService() {
        return imService;
    }

    public boolean connect(Context ctx) {
        return bindService(ctx);
    }

    public void disconnect(Context ctx) {
        logger.d("im#disconnect");
        unbindService(ctx);
        onServiceDisconnected();
    }

    public boolean bindService(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, IMService.class);
        boolean result = ctx.bindService(intent, imServiceConnection, Context.BIND_AUTO_CREATE);
        if (!result) {
            logger.e("im#bindService(imService) failed");
        }
        return result;
    }

    public void unbindService(Context ctx) {
        try {
            ctx.unbindService(imServiceConnection);
        } catch (IllegalArgumentException exception) {
            logger.w("im#unmatched bind/unbind:%s", exception.getMessage());
        }
    }

    public abstract void onIMServiceConnected();

    public abstract void onServiceDisconnected();
}
