/*
 * Runs each request on the IntentService's single worker thread in arrival order, while
 * onStartCommand sees every request first, on the main thread. Cancellation depends on that split.
 * A CANCEL request marks its URI in the shared set at once, and the running copy loop polls that
 * set between reads. The CANCEL request then reaches the worker only after the download queued
 * ahead of it, and clears the mark. Every outcome leaves through reply(), so each broadcast
 * carries the original request's extras.
 */
package com.Taldenor.Darya.habibullahapp;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one request at a time. Every broadcast carries the
 * request's extras back: DOWNLOADING, PROGRESS (PROGRESS_BYTES, TOTAL_BYTES), DOWNLOADED,
 * CANCELLED, and ERROR with ERROR_MESSAGE. A CANCEL request for the same URI stops a running or
 * queued download; its partial file is removed.
 */
public class FileDownloader extends IntentService {

    private static final String action_prefix = "com.example.player.FileDownloader.";
    private static final String action_cancel = action_prefix + "action.CANCEL";
    private static final String extra_prefix = "com.example.player.extra.";
    /**
     * PROGRESS broadcasts are spaced at least this far apart. The copy loop throttles them this
     * way, so a fast download does not send one broadcast per 8192-byte buffer.
     */
    private static final long progress_interval_millis = 250;

    // URIs whose download is to stop. CANCEL requests add them on the main thread.
    private final Set<String> cancelled = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && action_cancel.equals(intent.getAction())) {
            // The mark must be set here, because the worker is busy with the download it targets
            // and would only reach this request after that download had finished.
            cancelled.add(intent.getStringExtra(extra_prefix + "FROM_URI"));
        }
        // Every intent, CANCEL included, is still queued, so the worker later sees the CANCEL and
        // clears its mark.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // A download of the same URI that was queued before this CANCEL also sees the mark. It
        // connects, reads one buffer without writing it, and ends as CANCELLED.
        String uri = intent.getStringExtra(extra_prefix + "FROM_URI");
        if (action_cancel.equals(intent.getAction())) {
            // The download it was meant for has ended by now.
            cancelled.remove(uri);
            return;
        }
        // The output file is not created until the body is read, so the HTTP and content-type
        // failures below leave no file behind.
        File file = new File(intent.getStringExtra(extra_prefix + "TO_PATH"));
        HttpURLConnection connection = null;
        try {
            // DOWNLOADING goes out before connecting, so a receiver hears it even when the
            // connection then fails.
            broadcast(intent, "DOWNLOADING");
            connection = (HttpURLConnection) new URL(uri).openConnection();
            String accept = intent.getStringExtra(extra_prefix + "ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            // Any code other than 200, such as 204 or 206, is reported as an ERROR with the code
            // and message, for example "HTTP 404 Not Found".
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                broadcastError(intent, "HTTP " + code + " " + connection.getResponseMessage());
                return;
            }
            String type = connection.getContentType();
            // "text/html; charset=utf-8" becomes "text/html": the parameters are dropped, and the
            // rest is trimmed and lowercased. A missing header becomes "".
            String mimeType = type == null ? "" : type.split(";")[0].trim().toLowerCase();
            ArrayList<String> unacceptable =
                intent.getStringArrayListExtra(extra_prefix + "UNACCEPTABLE_MIME_TYPES");
            // The comparison is exact, so entries in the list must be lowercase and carry no
            // parameters.
            if (unacceptable != null && unacceptable.contains(mimeType)) {
                broadcastError(intent, "Unacceptable content type: " + mimeType);
                return;
            }
            // This is -1 when the server sends no length, and it is passed on unchanged as
            // TOTAL_BYTES.
            long total = connection.getContentLengthLong();
            long done = 0;
            // Starting at 0 makes the first chunk always broadcast, because the current time is
            // far more than 250 ms past the epoch.
            long lastProgress = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // The mark is checked after each read and before its write, so on cancel the chunk
                // just read is dropped.
                for (int n = in.read(buffer); n != -1 && !cancelled.contains(uri); n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    if (now - lastProgress >= progress_interval_millis) {
                        lastProgress = now;
                        broadcastProgress(intent, done, total);
                    }
                }
            }
            // This is checked again because a cancel can arrive after the last read. Such a
            // download still counts as cancelled, and its complete file is deleted.
            if (cancelled.contains(uri)) {
                file.delete();
                broadcast(intent, "CANCELLED");
            } else {
                // The throttle may have skipped the last chunks, so this final PROGRESS carries
                // the full count, for example 100000 of 100000, before DOWNLOADED goes out.
                broadcastProgress(intent, done, total);
                broadcast(intent, "DOWNLOADED");
            }
        } catch (IOException e) {
            // This removes a partly written file. If the failure came before the file was opened,
            // delete finds nothing and returns false.
            file.delete();
            broadcastError(intent, e.toString());
        } finally {
            // Being in finally, the disconnect also runs after the early ERROR returns above.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // A broadcast of the given action that carries the request's extras back.
    static Intent reply(Intent request, String action) {
        Intent intent = new Intent(action);
        // Receivers must list CATEGORY_DEFAULT in their filters, because a broadcast matches a
        // filter only if every one of its categories is in that filter.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FROM_URI, TO_PATH and any other extras the caller set all come back. PROGRESS and ERROR
        // then add their own keys to this copy.
        intent.putExtras(request.getExtras());
        return intent;
    }

    private void broadcast(Intent request, String name) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply(request, action_prefix + "broadcast." + name));
    }

    private void broadcastProgress(Intent request, long done, long total) {
        Intent intent = reply(request, action_prefix + "broadcast.PROGRESS");
        intent.putExtra(extra_prefix + "PROGRESS_BYTES", done);
        intent.putExtra(extra_prefix + "TOTAL_BYTES", total);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastError(Intent request, String message) {
        Intent intent = reply(request, action_prefix + "broadcast.ERROR");
        intent.putExtra(extra_prefix + "ERROR_MESSAGE", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
