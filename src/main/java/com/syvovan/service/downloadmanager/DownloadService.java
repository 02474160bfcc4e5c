/*
 * Downloads files in the background and reports each step to one bound listener. download(Context,
 * DownloadItem) packs the item's string form and its two notification intents into a start intent.
 * onStartCommand rebuilds the item and queues it on a single-thread executor, so items download
 * one after another. The worker thread never calls the listener or posts notifications itself:
 * each event goes through the main-thread handler, so they arrive in the order they were posted.
 * Each item ends with stopSelf(startId), which stops the service only once the most recent start
 * has been handled.
 */
package com.syvovan.service.downloadmanager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.syvovan.R;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.utils.StringHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads queued items one at a time on a background thread to targetDirPath/targetFileName.
 * The bound client's DownloadListener hears, on the main thread: onAddToQueue, onPreparing,
 * onStart, updateProgress, then onComplete or onFail. Items with hasNotification show a progress
 * notification, then a completion one that opens completeNotificationIntent.
 */
public class DownloadService extends Service {
    private static final String EX_ITEM = "EX_ITEM";
    private static final String EX_DOWNLOADING_INTENT = "EX_DOWNLOADING_INTENT";
    private static final String EX_COMPLETE_INTENT = "EX_COMPLETE_INTENT";
    /**
     * The channel is created on demand by getManager.
     */
    private static final String CHANNEL_ID = "download";

    /**
     * Returned from onBind, so a client in the same process can reach this service and call
     * setDownloadListener.
     */
    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so queued items run strictly one after another in the order they were started.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Read only on the main thread, inside post; while it is null, events are dropped.
     */
    private DownloadListener downloadListener;

    public class LocalBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    private interface Event {
        void call(DownloadListener listener);
    }

    public static void download(Context context, DownloadItem downloadItem) {
        Intent intent = new Intent(context, DownloadService.class);
        // The item travels as its string form and is rebuilt by DownloadItem(String); the two
        // intents go as separate extras and are set back on the rebuilt item.
        intent.putExtra(EX_ITEM, downloadItem.toString());
        intent.putExtra(EX_DOWNLOADING_INTENT, downloadItem.getDownloadingNotificationIntent());
        intent.putExtra(EX_COMPLETE_INTENT, downloadItem.getCompleteNotificationIntent());
        context.startService(intent);
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final DownloadItem item;
        try {
            // Any failure to rebuild the item, including a missing extra, ends this start without
            // downloading.
            item = new DownloadItem(intent.getStringExtra(EX_ITEM));
        } catch (Exception e) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        item.setDownloadingNotificationIntent(intent.getParcelableExtra(EX_DOWNLOADING_INTENT));
        item.setCompleteNotificationIntent(intent.getParcelableExtra(EX_COMPLETE_INTENT));
        // Posted before the task is queued, so the listener hears onAddToQueue before that item's
        // onPreparing.
        post(l -> l.onAddToQueue(item));
        executor.execute(() -> {
            download(item);
            // Posted to the main thread after the item's last event, so the stop comes after that
            // event.
            handler.post(() -> stopSelf(startId));
        });
        // START_NOT_STICKY: the system does not restart the service for an unfinished download.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdown still runs the tasks already queued but accepts no new ones.
        executor.shutdown();
        super.onDestroy();
    }

    private void download(final DownloadItem item) {
        File target = new File(item.getTargetDirPath(), item.getTargetFileName());
        // Written beside the target and renamed at the end, so a broken download leaves no file
        // that looks complete.
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            post(l -> l.onPreparing(item));
            // Any answer other than 200 becomes an IOException "HTTP <code>" and goes to the
            // catch, which reports onFail.
            connection = (HttpURLConnection) new URL(RequestHelper.resolve(item.getUrl())).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            // getContentLength gives -1 when the length is unknown; then no percent updates are
            // sent and the bar is indeterminate.
            int size = connection.getContentLength();
            item.setDownloadSize(size);
            post(l -> l.onStart(item));
            notifyProgress(item, 0);
            // If the directories cannot be made, opening the FileOutputStream throws and the
            // download fails.
            target.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = 0, n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    // An update is sent only when the whole percent changes, and done is a long,
                    // so done * 100 cannot overflow on large files. With size 200000, the first
                    // 8192-byte read gives 819200 / 200000 = 4, so the first update says 4%.
                    if (size > 0 && done * 100 / size != percent) {
                        final int p = percent = (int) (done * 100 / size);
                        notifyProgress(item, p);
                        post(l -> l.updateProgress(item, p));
                    }
                }
            }
            // A failed rename throws, so the catch deletes the partial file.
            if (!part.renameTo(target))
                throw new IOException("cannot write " + target);
            // 100 switches the notification to its completion form.
            notifyProgress(item, 100);
            post(l -> l.onComplete(item));
        } catch (final Exception e) {
            part.delete();
            // The cancel is posted after any progress already queued, so a queued update does not
            // bring the notification back.
            handler.post(() -> getManager().cancel(item.getId()));
            // The reason given to the listener is the exception's toString.
            post(l -> l.onFail(item, e.toString()));
        } finally {
            // The connection is closed on success and on failure alike.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * The listener is read when the event runs on the main thread, not when it is posted.
     */
    private void post(final Event event) {
        handler.post(() -> {
            if (downloadListener != null) event.call(downloadListener);
        });
    }

    /**
     * Posted like the listener calls, so it runs after onStart has had its chance to set the
     * notification intents. 100 shows the completion notification.
     */
    private void notifyProgress(final DownloadItem item, final int progress) {
        // Items without notifications skip this entirely, including the completion notification.
        if (!item.isHasNotification()) return;
        handler.post(() -> {
            boolean complete = progress >= 100;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(complete ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
                    .setContentTitle(item.getTitle())
                    .setOnlyAlertOnce(true)
                    .setOngoing(!complete)
                    .setAutoCancel(complete);
            if (complete) {
                builder.setContentText(item.getTargetFileName());
            } else {
                builder.setContentText(StringHelper.toPersianNumber(progress + "%"))
                        .setProgress(100, progress, item.getDownloadSize() <= 0);
            }
            Intent intent = complete ? item.getCompleteNotificationIntent() : item.getDownloadingNotificationIntent();
            if (intent != null) {
                // FLAG_IMMUTABLE from Android M onward; the item id as request code keeps one
                // PendingIntent per item, and FLAG_UPDATE_CURRENT refreshes its extras.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
                builder.setContentIntent(PendingIntent.getActivity(this, item.getId(), intent, flags));
            }
            // The item id is the notification id, so each update replaces that item's notification
            // instead of adding another.
            getManager().notify(item.getId(), builder.build());
        });
    }

    private NotificationManager getManager() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created once, from Android O onward, at low importance so that progress
        // updates make no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        return manager;
    }
}
