package github.com.bronze1man.kmg.kmgVpnV2;

import android.net.VpnService;

/**
 * The VPN service the tun is built through. UiInterfaceAndroid starts it before a connect and stops
 * it once disconnected; while it runs, running points at it.
 */
public class UiVpnService extends VpnService {
    static volatile UiVpnService running;

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public void onDestroy() {
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }
}
