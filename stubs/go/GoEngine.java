/*
 * Stand-in for the native Go VPN engine behind the generated bridges (packages "SnailAar", "kmgVpnV2"
 * and "kmgKvdb"). It is not the real engine: it keeps the engine's state and answers its calls, but it
 * carries no traffic, so it opens no tun and never asks Java to build one. The API server address comes
 * from the system property snail.apiServer (a server on this machine) and is kept through the Java
 * cache storager; the pings time a real TCP connect.
 */
package go;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class GoEngine {
    private GoEngine() {
    }

    private static final String STORAGER = "go.SnailAar.CacheStorager";
    private static final int STORAGER_Set = 522;
    private static final int STORAGER_Get = 266;

    private static final String VPN_CALLBACK = "go.kmgVpnV2.LayerVpnSyscallAndroidRpcJava";
    private static final int CALLBACK_CanConnectAndInit = 0x10a;
    private static final int CALLBACK_OnError = 0x30a;
    private static final int CALLBACK_OnStatusChange = 0x40a;

    private static final String API_SERVER_SETTING = "snail.apiServer";
    private static final String HVIDNS_KEY_PREFIX = "HviDns.";
    private static final String LINE_NAMES = "[\"US\",\"JP\",\"KR\",\"EU\",\"CNFree\",\"USFree\"]";
    private static final int PING_TIMEOUT_MS = 1000;

    // State, guarded by GoEngine.class.
    private static Seq.Ref storager;
    private static Seq.Ref vpnCallback;
    private static String vpnId = "";
    private static String vpnSk = "";
    private static String vpnGeo = "";
    private static String status = "DisConnected";

    /**
     * Held through a whole Connect or DisConnect sequence, so the two never interleave.
     */
    private static final Object vpnSequence = new Object();

    static void call(String descriptor, int code, Seq in, Seq out) {
        if ("SnailAar".equals(descriptor)) {
            callSnailAar(code, in, out);
        } else if ("kmgVpnV2".equals(descriptor)) {
            callVpn(code, in, out);
        } else if ("kmgKvdb".equals(descriptor) && code == 1) {
            Seq.Ref ref = in.readRef();
            synchronized (GoEngine.class) {
                storager = ref;
            }
        } else {
            throw new IllegalArgumentException("go engine: unknown call " + code + " on " + descriptor);
        }
    }

    private static void callSnailAar(int code, Seq in, Seq out) {
        switch (code) {
            case 1: // ChooseServerGetNameListForJava
                out.writeString(LINE_NAMES);
                break;
            case 3: // EnsureInitForJava
                out.writeBool(true);
                break;
            case 6: // HviDnsLookupPartKeyFromCache
                out.writeString(hviDnsLookup(in.readString()));
                break;
            case 7: // HvidnsEnsureInit
                out.writeString(hviDnsEnsureInit());
                break;
            case 8: // Init
                break;
            case 9: // JustPingAServer
            case 10: // JustPingAToB
            case 11: // JustPingBServer
                out.writeFloat64(ping(in.readString()));
                break;
            case 13: { // SetVpnConfigByTypeAndReturn
                String id = in.readString();
                String sk = in.readString();
                String geo = in.readString();
                synchronized (GoEngine.class) {
                    vpnId = id == null ? "" : id;
                    vpnSk = sk == null ? "" : sk;
                    vpnGeo = geo == null ? "" : geo;
                }
                out.writeString(apiServerSetting());
                break;
            }
            case 14: // StartClientAesTun
                out.writeBool(true);
                break;
            default:
                throw new IllegalArgumentException("go engine: unknown SnailAar call " + code);
        }
    }

    private static void callVpn(int code, Seq in, Seq out) {
        switch (code) {
            case 1: // Connect
                connect();
                break;
            case 2: // DisConnect
                disConnect();
                break;
            case 3: // GetCurrentStatusAndroid
                synchronized (GoEngine.class) {
                    out.writeString(status);
                }
                break;
            case 5: // GetVpnConfigSerializeString
                synchronized (GoEngine.class) {
                    out.writeString("Id=" + encode(vpnId) + "&Sk=" + encode(vpnSk) + "&Geo=" + encode(vpnGeo));
                }
                break;
            case 6: { // SetLayerVpnSyscallAndroidRpcJava
                Seq.Ref ref = in.readRef();
                synchronized (GoEngine.class) {
                    vpnCallback = ref;
                }
                break;
            }
            default:
                throw new IllegalArgumentException("go engine: unknown kmgVpnV2 call " + code);
        }
    }

    private static String apiServerSetting() {
        String addr = System.getProperty(API_SERVER_SETTING);
        return addr == null ? "" : addr;
    }

    // HviDns: the API server address is learned from the setting and kept in the Java storager.

    private static String hviDnsEnsureInit() {
        String addr = apiServerSetting();
        if (addr.isEmpty()) {
            return "hvidns: the setting " + API_SERVER_SETTING + " is not set";
        }
        Seq.Ref ref;
        synchronized (GoEngine.class) {
            ref = storager;
        }
        if (ref == null) {
            return "hvidns: no cache storager was handed over";
        }
        Seq in = new Seq();
        Seq out = new Seq();
        in.writeRef(ref);
        in.writeString(HVIDNS_KEY_PREFIX + "ApiServer");
        in.writeString(addr);
        Seq.send(STORAGER, STORAGER_Set, in, out);
        String err = out.readString();
        return err == null ? "" : err;
    }

    private static String hviDnsLookup(String partKey) {
        Seq.Ref ref;
        synchronized (GoEngine.class) {
            ref = storager;
        }
        if (ref == null || partKey == null) {
            return "";
        }
        Seq in = new Seq();
        Seq out = new Seq();
        in.writeRef(ref);
        in.writeString(HVIDNS_KEY_PREFIX + partKey);
        Seq.send(STORAGER, STORAGER_Get, in, out);
        String value = out.readString();
        String err = out.readString();
        if ((err != null && !err.isEmpty()) || value == null) {
            return "";
        }
        return value;
    }

    /**
     * Seconds taken by a TCP connect to "host:port", or 1 when it fails.
     */
    private static double ping(String hostPort) {
        if (hostPort == null) {
            return 1;
        }
        int colon = hostPort.lastIndexOf(':');
        if (colon <= 0) {
            return 1;
        }
        try {
            InetSocketAddress addr = new InetSocketAddress(hostPort.substring(0, colon), Integer.parseInt(hostPort.substring(colon + 1)));
            if (addr.isUnresolved()) {
                return 1;
            }
            Socket socket = new Socket();
            try {
                long start = System.nanoTime();
                socket.connect(addr, PING_TIMEOUT_MS);
                return (System.nanoTime() - start) / 1e9;
            } finally {
                socket.close();
            }
        } catch (Exception e) {
            return 1;
        }
    }

    // VPN: the status moves as a connection would; the Java callback is asked whether it may connect.

    private static void connect() {
        synchronized (vpnSequence) {
            synchronized (GoEngine.class) {
                if (!"DisConnected".equals(status)) {
                    return;
                }
            }
            setStatus("Connecting");
            String err = canConnectAndInit();
            if (err.isEmpty()) {
                setStatus("Connected");
            } else {
                Seq.Ref ref = currentVpnCallback();
                if (ref != null) {
                    Seq in = new Seq();
                    in.writeRef(ref);
                    in.writeString(err);
                    Seq.send(VPN_CALLBACK, CALLBACK_OnError, in, null);
                }
                setStatus("DisConnected");
            }
        }
    }

    private static void disConnect() {
        synchronized (vpnSequence) {
            synchronized (GoEngine.class) {
                if ("DisConnected".equals(status)) {
                    return;
                }
            }
            setStatus("DisConnecting");
            setStatus("DisConnected");
        }
    }

    private static Seq.Ref currentVpnCallback() {
        synchronized (GoEngine.class) {
            return vpnCallback;
        }
    }

    private static String canConnectAndInit() {
        Seq.Ref ref = currentVpnCallback();
        if (ref == null) {
            return "vpn: no Android callback was handed over";
        }
        Seq in = new Seq();
        Seq out = new Seq();
        in.writeRef(ref);
        Seq.send(VPN_CALLBACK, CALLBACK_CanConnectAndInit, in, out);
        String err = out.readString();
        return err == null ? "" : err;
    }

    /**
     * Sets the status, then tells the Java callback (outside the state lock).
     */
    private static void setStatus(String newStatus) {
        Seq.Ref ref;
        synchronized (GoEngine.class) {
            status = newStatus;
            ref = vpnCallback;
        }
        if (ref != null) {
            Seq in = new Seq();
            in.writeRef(ref);
            in.writeString(newStatus);
            Seq.send(VPN_CALLBACK, CALLBACK_OnStatusChange, in, null);
        }
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
