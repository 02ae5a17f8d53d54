package com.tortaVia;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

public class kmgThread {
    /**
     * Runs r on a new thread of its own.
     */
    public static void RunOnAsyncThread(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    /**
     * Posts r to the main looper; callable from any thread.
     */
    public static void RunOnMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Runs r on a background timer thread every periodMs, the first time after periodMs,
     * until Stop() is called.
     */
    public static Repeater RunRepeat(int periodMs, final Runnable r) {
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                r.run();
            }
        }, periodMs, periodMs);
        return new Repeater(timer);
    }

    public static class Repeater {
        private final Timer timer;

        Repeater(Timer timer) {
            this.timer = timer;
        }

        /**
         * Cancels all future ticks; a tick already running finishes.
         */
        public void Stop() {
            timer.cancel();
        }
    }
}
