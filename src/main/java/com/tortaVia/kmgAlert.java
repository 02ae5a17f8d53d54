package com.tortaVia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.concurrent.CountDownLatch;

public class kmgAlert {
    /**
     * Shows message with one button on the main thread and blocks the calling thread until the
     * dialog is closed with that button. Must not be called on the main thread.
     */
    public static void AlertOkSync(final String message, final String buttonText, final Activity activity) {
        final CountDownLatch closed = new CountDownLatch(1);
        kmgThread.RunOnMainThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(buttonText, null)
                        .create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        closed.countDown();
                    }
                });
                dialog.show();
            }
        });
        try {
            closed.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Shows an alert and returns at once; onOk runs on the main thread when the user confirms.
     */
    public static void ShowAlertView(String title, String message, Activity activity, final Runnable onOk) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onOk.run();
                    }
                })
                .show();
    }
}
