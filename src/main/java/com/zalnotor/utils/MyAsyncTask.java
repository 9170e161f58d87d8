/*
 * Runs work off the main thread with callbacks on it. start posts to the main looper and calls
 * onPreExecute there, then spawns a new thread for doInBackground and afterwards posts
 * onPostExecute back. publishProgress may be called from doInBackground to deliver
 * onProgressUpdate on the main thread.
 */
package com.zalnotor.utils;

import android.os.Handler;
import android.os.Looper;

public abstract class MyAsyncTask {

    public final Handler handler;

    public MyAsyncTask() {
        handler = new Handler(Looper.getMainLooper());
    }

    public abstract void doInBackground();

    public abstract void onPostExecute();

    public abstract void onPreExecute();

    public void onProgressUpdate(String... values) {
    }

    public final void publishProgress(final String... args) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(args);
            }
        });
    }

    /**
     * If doInBackground throws, its thread ends and onPostExecute is never posted.
     */
    public final void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        doInBackground();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onPostExecute();
                            }
                        });
                    }
                }).start();
            }
        });
    }
}
