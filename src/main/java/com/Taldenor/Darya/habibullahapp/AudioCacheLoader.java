/*
 * Loads a saved audio cache map on an IntentService worker thread and reports the outcome as a
 * local broadcast. onHandleIntent takes the file name from the request and calls read. It hands
 * the resulting map to AudioCacheService.registerMap, then sends the reply that
 * FileDownloader.reply builds from the request, with an action ending in LOADED, FILE_NOT_FOUND or
 * ERROR. AudioCacheUpdater also calls read directly, so its record format must stay in step with
 * AudioCacheSaver.write.
 */
package com.Taldenor.Darya.habibullahapp;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the app's file named FILENAME into a new map, registers it with AudioCacheService under
 * that name and broadcasts LOADED; FILE_NOT_FOUND or ERROR otherwise. The request's extras, such
 * as MERGE_AND_DELETE, go back with the broadcast.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.example.player.extra.FILENAME");
        // ERROR stays the result for any IOException other than a missing file. In that case
        // registerMap is never reached, so nothing is registered under the name.
        String result = "ERROR";
        try {
            AudioCacheService.registerMap(filename, read(this, filename));
            result = "LOADED";
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            e.printStackTrace();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            FileDownloader.reply(intent, "com.example.player.AudioCacheLoader.broadcast." + result));
    }

    // Reads what AudioCacheSaver.write wrote; a missing file is a FileNotFoundException.
    static AudioCacheMap read(Context context, String filename) throws IOException {
        // The map gets the default size and no delete listener. If the file holds more records
        // than that size, the earliest records read are evicted as later ones arrive, and any
        // cached files they point to are deleted.
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                context.openFileInput(filename)))) {
            // The record count comes first. Each record is the URL, the file name (empty meaning
            // none), the cached flag, the state name and the status, in the order write puts them.
            // A state name that is not a CacheItemState throws IllegalArgumentException, which
            // this method does not catch.
            for (int count = in.readInt(); count > 0; count--) {
                String url = in.readUTF();
                String fileName = in.readUTF();
                map.setFileName(url, fileName.isEmpty() ? null : fileName);
                map.setCached(url, in.readBoolean());
                CacheItem.CacheItemState state = CacheItem.CacheItemState.valueOf(in.readUTF());
                map.setStatus(url, in.readInt(), state);
            }
        }
        return map;
    }
}
