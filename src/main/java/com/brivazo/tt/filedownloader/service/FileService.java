/*
 * Exposes the shared download manager to components bound in the same process. Binding returns
 * FileServiceBinder, whose getService gives back the live service. getFileManager then returns the
 * AllFileDownloadManager singleton captured at construction. Between onCreate and onDestroy the
 * service is subscribed on the default EventBus for FileLoginEvent posts.
 */
package com.brivazo.tt.filedownloader.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.brivazo.tt.filedownloader.event.FileLoginEvent;
import com.brivazo.tt.filedownloader.manager.AllFileDownloadManager;
import com.alvedex.android.libs.util.Logger;

import de.greenrobot.event.EventBus;

public class FileService extends Service {

    private Logger logger = Logger.getLogger(FileService.class);

    private FileServiceBinder binder = new FileServiceBinder();

    /**
     * 下载管理
     */
    private AllFileDownloadManager fileManager;

    public class FileServiceBinder extends Binder {
        public FileService getService() {
            return FileService.this;
        }
    }

    public FileService() {
        fileManager = AllFileDownloadManager.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        logger.i("FileService onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        logger.i("FileService onCreate");
        super.onCreate();
        // Priority 10 delivers events here ahead of lower-priority subscribers to the same type,
        // and the unregister in onDestroy stops delivery to a destroyed service.
        EventBus.getDefault().register(this, 10);
    }

    @Override
    public void onDestroy() {
        logger.i("FileService onDestroy");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(FileLoginEvent event) {
        switch (event) {
            default:
                break;
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.i("FileService onStartCommand");
        getApplicationContext();
        // START_STICKY asks the system to recreate the service after killing it, calling this
        // again with a null intent.
        return START_STICKY;
    }

    private void onNormalLoginOk() {
        logger.d("imservice#onLogin Successful");
        getApplicationContext();
    }

    private void onLocalLoginOk() {
        getApplicationContext();
    }

    private void onLocalNetOk() {
        getApplicationContext();
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        logger.d("imservice#onTaskRemoved");
        // Runs when the user clears the app's task; Android still keeps the service alive while
        // clients remain bound.
        stopSelf();
    }

    // public interface。
    public AllFileDownloadManager getFileManager() {
        return fileManager;
    }
}
