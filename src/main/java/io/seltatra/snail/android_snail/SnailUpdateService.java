/*
 * Downloads a new APK in the background with progress shown in the notification bar. Each start
 * resolves Snail.apk under Config.downLoadDir on external storage, posts a 0% notice and starts a
 * thread that downloads from the stored user record's AndroidAPKDownloadUrl. The thread checks the
 * file's signature against the installed app and sends the outcome to a Handler. The Handler then
 * shows either a tap-to-install notice or a failure notice. Every notification uses id 0, so each
 * replaces the last.
 */
package io.seltatra.snail.android_snail;

import Rpc.Rpc_2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class SnailUpdateService extends Service {

    private static final int DOWNLOAD_COMPLETE = 0;
    private static final int DOWNLOAD_FAIL = 1;
    /**
     * Both stay null when external storage isn't mounted; the download thread then throws on them
     * and its catch reports DOWNLOAD_FAIL.
     */
    private File updateDir = null;
    private File updateFile = null;

    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;
    private Intent updateIntent = null;
    /**
     * Starts out opening ActivityMain; DOWNLOAD_FAIL reuses whatever this holds, while
     * DOWNLOAD_COMPLETE replaces it with the install intent.
     */
    private PendingIntent updatePendingIntent = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("update code", "mountedstorage" + Environment.getExternalStorageState());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            updateDir = new File(Environment.getExternalStorageDirectory(), Config.downLoadDir);
            updateFile = new File(updateDir.getPath(), "Snail.apk");
        }

        // 删除分享图片缓存
        SnailInit.DeleteShareImageCache(SnailUpdateService.this);

        updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        updateIntent = new Intent(this, ActivityMain.class);
        updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

        // 通过Notification.Builder来创建通知，注意API Level
        updateNotification = new Notification.Builder(this)
                .setContentTitle("开始下载")
                .setContentText("蜗牛手游加速器0%")
                .setSmallIcon(getNotificationIcon())
                .build();

        updateNotificationManager.notify(0, updateNotification);

        // The download blocks on the network, so it runs off the main thread and reports back
        // through updateHandler.
        new Thread(new updateRunnable()).start();

        return super.onStartCommand(intent, flags, startId);
    }

    /***
     * 线程执行
     */
    private class updateRunnable implements Runnable {
        /**
         * Both are filled when onStartCommand builds the runnable, so the record is the one stored
         * at start time; the single message is sent at most once.
         */
        Message message = updateHandler.obtainMessage();
        Rpc_2.FrontUserInfo info = SnailInit.GetFrontUserInfo();

        @Override
        public void run() {
            message.what = DOWNLOAD_COMPLETE;
            try {
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }
                if (!updateFile.exists()) {
                    updateFile.createNewFile();
                }

                // A missing user record throws here and ends as DOWNLOAD_FAIL. A zero-byte
                // download sends no message, leaving the progress notice in place.
                long downloadSize = downloadUpdateFile(info.AndroidAPKDownloadUrl, updateFile);
                if (downloadSize > 0) {
                    // A file whose package name or signatures differ from this app is deleted and
                    // treated as a failure.
                    if (!isSignedLikeThisApp(updateFile)) {
                        updateFile.delete();
                        throw new Exception("fail!");
                    }
                    // 下载成功
                    updateHandler.sendMessage(message);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                message.what = DOWNLOAD_FAIL;
                updateHandler.sendMessage(message);
            }
        }
    }

    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created with the service on the main thread, so notification changes and stopSelf
            // happen there.
            switch (msg.what) {
                case DOWNLOAD_COMPLETE:
                    Uri uri = Uri.fromFile(updateFile);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                    // Tapping opens the file with the package-archive MIME type. The service stops
                    // after posting this, while the fail case leaves it running.
                    updatePendingIntent = PendingIntent.getActivity(SnailUpdateService.this, 0, installIntent, 0);

                    updateNotification = new Notification.Builder(SnailUpdateService.this)
                            .setContentTitle("下载完成")
                            .setContentText("蜗牛手游加速器下载完成 请点击安装")
                            .setSmallIcon(getNotificationIcon())
                            .setContentIntent(updatePendingIntent)
                            .build();
                    updateNotification.defaults = Notification.DEFAULT_SOUND;
                    updateNotificationManager.notify(0, updateNotification);
                    stopSelf();
                    break;
                case DOWNLOAD_FAIL:
                    updateNotification = new Notification.Builder(SnailUpdateService.this)
                            .setContentTitle("下载完成")
                            .setContentText("蜗牛手游加速器下载失败")
                            .setSmallIcon(getNotificationIcon())
                            .setContentIntent(updatePendingIntent)
                            .build();
                    updateNotificationManager.notify(0, updateNotification);
                    break;
                default:
                    stopSelf();
                    break;
            }
        }
    };

    /***
     * 下载文件
     *
     * @return 返回成功下载后的长度
     * @throws Exception
     */
    public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
        // downloadCount is the last percentage shown; totalSize counts bytes written and is
        // returned.
        int downloadCount = 0;
        int currentSize = 0;
        long totalSize = 0;
        int updateTotalSize = 0;
        HttpURLConnection httpConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            URL url = new URL(downloadUrl);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");

            if (currentSize > 0) {
                httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
            }

            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(20000);
            // -1 when the server sends no length, which turns progress updates off below.
            updateTotalSize = httpConnection.getContentLength();

            Log.i("info", "update total size: " + String.valueOf(updateTotalSize));

            // Only 404 is rejected here; other error codes fail when the input stream is opened.
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new Exception("fail!");
            }

            is = httpConnection.getInputStream();
            // Not in append mode, so each run overwrites the earlier file.
            fos = new FileOutputStream(saveFile, false);
            byte[] buffer = new byte[4096];
            int readsize = 0;

            while ((readsize = is.read(buffer)) > 0) {
                fos.write(buffer, 0, readsize);
                totalSize += readsize;

                // 10%通知一次 (only when the server gave the length)
                if (updateTotalSize > 0 && ((downloadCount == 0) || (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount)) {
                    downloadCount += 10;
                    Log.i("Info", "totalsize:" + String.valueOf(totalSize));
                    Log.i("Info", "update totalsize:" + String.valueOf(updateTotalSize));
                    // 每次增加百分之10通知栏就会更新一次
                    updateNotification = new Notification.Builder(this)
                            .setContentTitle("开始下载")
                            .setContentText("蜗牛手游加速器 已下载:" + downloadCount + "%")
                            .setSmallIcon(getNotificationIcon())
                            .build();
                    updateNotificationManager.notify(0, updateNotification);
                }
            }
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }

        return totalSize;
    }

    /**
     * The APK must parse, have this app's package name, carry at least one signature and match the
     * installed signatures element by element in order; any exception counts as a mismatch.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private int getNotificationIcon() {
        // From Lollipop on, the white icon is used.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_white_snail : R.mipmap.ic_snail;
    }
}
