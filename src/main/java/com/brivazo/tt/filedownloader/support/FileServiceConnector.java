/*
 * Base class that binds a caller's context to FileService and reports connection changes through
 * two abstract callbacks. connect binds with auto-create. The shared ServiceConnection unwraps the
 * local binder, caches the service for getFileService, then calls onFileServiceConnected.
 * disconnect unbinds and calls onFileServiceDisconnected itself, because Android reports
 * disconnection only when the service's process is lost, not on unbind.
 */
package com.brivazo.tt.filedownloader.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.brivazo.tt.filedownloader.service.FileService;
import com.alvedex.android.libs.util.Logger;

public abstract class FileServiceConnector {

    protected static Logger logger = Logger.getLogger(FileServiceConnector.class);

    private FileService fileService;

    // file service
    private ServiceConnection fileServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            logger.i("onService(fileService)Disconnected");
            onFileServiceDisconnected();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            logger.i("im#onService(fileService)Connected");
            // The service is unwrapped only on the first connection; later reconnections keep the
            // cached instance, which disconnect does not clear.
            if(fileService == null){
                FileService.FileServiceBinder binder = (FileService.FileServiceBinder) service;
                fileService = binder.getService();
                if(fileService == null) {
                    logger.e("im#get fileService failed");
                    return;
                }
                logger.d("im#get fileService ok");
            }
            onFileServiceConnected();
        }
    };


    /**
     * interface
     */
    public FileService getFileService() {
        return this.fileService;
    }


    public boolean connect(Context ctx) {
        return bindService(ctx);
    }

    public void disconnect(Context ctx) {
        logger.d("im#disconnect");
        unbindService(ctx);
        onFileServiceDisconnected();
    }

    public boolean bindService(Context ctx) {
        logger.d("im#bindService");
        boolean result  = false;
        Intent intent = new Intent();
        intent.setClass(ctx, FileService.class);
        // BIND_AUTO_CREATE starts FileService if it is not running; a false result means the
        // system could not bind, and no connected callback follows.
        result = ctx.bindService(intent, fileServiceConnection, Context.BIND_AUTO_CREATE);
        if (!result) {
            logger.e("im#bindService(fileService) failed");
        } else {
            logger.i("im#bindService(fileService) ok");
        }
        return result;
    }

    public void unbindService(Context ctx) {
        try {
            ctx.unbindService(fileServiceConnection);
        } catch (IllegalArgumentException exception) {
            logger.w("im#got exception becuase of unmatched bind/unbind, we sould place to onStop next version.e:%s", exception.getMessage());
        }
        logger.i("unbindservice ok");
    }

    public abstract void onFileServiceConnected();

    public abstract void onFileServiceDisconnected();
}
