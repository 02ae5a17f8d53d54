package io.seltatra.snail.android_snail;

import android.app.Application;

import com.tortaVia.kmgContext;

import github.com.bronze1man.kmg.kmgKvdb.kmgKvdbSetStorager;
import snail.SnailAarMain.SnailAar.SnailAar;

public class SnailApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The kmg helpers read the app context, and the bridge's storager stores through them,
        // so the context is set before the bridge starts.
        kmgContext.SetAppContext(this);
        SnailAar.Init();
    }

    /**
     * Hands the Go side its cache storager again; safe to repeat and to call off the main thread.
     */
    public static void CacheInit() {
        kmgKvdbSetStorager.Init();
    }
}
