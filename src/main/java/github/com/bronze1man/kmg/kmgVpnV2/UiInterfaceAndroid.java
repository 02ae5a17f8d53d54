/*
 * Connects the Go VPN engine to Android. Init registers one SyscallAndroid stub with the bridge.
 * The engine then calls back into the stub to check the VPN permission and start UiVpnService, to
 * build the tun, and to open sockets that bypass the tun. Errors and status changes reported by
 * the engine are forwarded to the app's ConnectRequestInterface. Connect, DisConnect and
 * GetCurrentStatus go straight to the bridge. The tun and dial calls throw unless
 * UiVpnService.running is set.
 */
package github.com.bronze1man.kmg.kmgVpnV2;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.tortaVia.kmgContext;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The app's side of the VPN engine: the status calls go to the bridge, and the engine's system calls
 * (permission check, tun, protected sockets) are done here through UiVpnService.
 */
public class UiInterfaceAndroid {
    /**
     * Limits only the TCP connect in ProtectDialer; the UDP connect there takes no timeout.
     */
    private static final int PROTECT_DIAL_TIMEOUT_MS = 10 * 1000;

    public interface ConnectRequestInterface {
        void OnError(String msg);

        void OnStatusChange(String status);
    }

    /**
     * One stub for the whole process, so each Init only swaps the callback it forwards to.
     */
    private static final SyscallAndroid syscall = new SyscallAndroid();

    /**
     * Hands the engine a callback reaching cb; a later call replaces the earlier callback.
     */
    public static void Init(final ConnectRequestInterface cb) {
        // Set before the stub is registered, so engine callbacks that arrive right after
        // registration reach this cb.
        syscall.cb = cb;
        AndroidGenerated__GoMobileRpc.SetLayerVpnSyscallAndroidRpcJava(syscall);
    }

    public static String GetCurrentStatus() {
        String status = AndroidGenerated__GoMobileRpc.GetCurrentStatusAndroid();
        // Maps a null status to "" so callers can compare it without a null check.
        return status == null ? "" : status;
    }

    public static void Connect() {
        AndroidGenerated__GoMobileRpc.Connect();
    }

    public static void DisConnect() {
        AndroidGenerated__GoMobileRpc.DisConnect();
    }

    private static Context GetContext() throws Exception {
        Context ctx = kmgContext.GetAppContext();
        if (ctx == null) {
            throw new Exception("no app context");
        }
        return ctx;
    }

    private static UiVpnService GetRunningService() throws Exception {
        // Read once, so the rest of the calling method keeps using this same instance.
        UiVpnService service = UiVpnService.running;
        if (service == null) {
            throw new Exception("VPN service is not running");
        }
        return service;
    }

    /**
     * The descriptor is a copy, so the socket it came from can be closed.
     */
    private static long DetachFd(ParcelFileDescriptor pfd) throws Exception {
        if (pfd == null) {
            throw new Exception("socket has no file descriptor");
        }
        // Ownership of the descriptor passes to the engine, which must close it itself.
        return pfd.detachFd();
    }

    private static class SyscallAndroid extends AndroidGenerated__GoMobileRpc.LayerVpnSyscallAndroidRpcJava.Stub {
        private volatile ConnectRequestInterface cb;

        @Override
        public void CanConnectAndInit() throws Exception {
            Context ctx = GetContext();
            // prepare returns an Intent while the user has not yet granted VPN permission, so a
            // non-null result means no tun can be built yet.
            if (VpnService.prepare(ctx) != null) {
                throw new Exception("没有VPN权限");
            }
            // Starts UiVpnService, which EstablishTun and ProtectDialer need running.
            ctx.startService(new Intent(ctx, UiVpnService.class));
        }

        /**
         * clientIp may carry a prefix length ("10.0.0.2/24"); packListStr is a comma separated list of
         * the app packages routed through the tun, empty for all apps.
         */
        @Override
        public long EstablishTun(long mtu, String clientIp, String packListStr) throws Exception {
            UiVpnService service = GetRunningService();
            VpnService.Builder builder = service.new Builder();
            builder.setMtu((int) mtu);
            int prefix = 32;
            String ip = clientIp;
            int slash = clientIp.indexOf('/');
            if (slash >= 0) {
                ip = clientIp.substring(0, slash);
                prefix = Integer.parseInt(clientIp.substring(slash + 1));
            }
            builder.addAddress(InetAddress.getByName(ip), prefix);
            builder.addRoute(InetAddress.getByName("0.0.0.0"), 0);
            if (packListStr != null) {
                for (String pack : packListStr.split(",")) {
                    // Blank entries, such as from ",," or a trailing comma, are skipped. An empty
                    // or null list adds no application, so the tun covers all apps.
                    if (!pack.trim().isEmpty()) {
                        // An unknown package name throws PackageManager.NameNotFoundException,
                        // which ends the call before the tun is established.
                        builder.addAllowedApplication(pack.trim());
                    }
                }
            }
            ParcelFileDescriptor tun = builder.establish();
            if (tun == null) {
                throw new Exception("establish tun failed: VPN not prepared");
            }
            // Detaching gives the engine sole ownership of the tun descriptor; the
            // ParcelFileDescriptor no longer closes it.
            return tun.detachFd();
        }

        /**
         * Dials network ("tcp..." or "udp...") to dstIp:port on a socket kept out of the tun, and
         * returns its file descriptor.
         */
        @Override
        public long ProtectDialer(String network, byte[] srcIp, byte[] dstIp, long port) throws Exception {
            UiVpnService service = GetRunningService();
            // A null or empty srcIp binds to the wildcard address, and port 0 lets the system pick
            // the local port.
            InetSocketAddress src = new InetSocketAddress(srcIp == null || srcIp.length == 0 ? null : InetAddress.getByAddress(srcIp), 0);
            InetSocketAddress dst = new InetSocketAddress(InetAddress.getByAddress(dstIp), (int) port);
            if (network.startsWith("udp")) {
                DatagramSocket socket = new DatagramSocket(src);
                try {
                    // protect comes before connect, so the connect itself does not go through the
                    // tun.
                    if (!service.protect(socket)) {
                        throw new Exception("protect socket failed");
                    }
                    socket.connect(dst);
                    // Closing socket in the finally closes only this side, not the descriptor
                    // handed back.
                    return DetachFd(ParcelFileDescriptor.fromDatagramSocket(socket));
                } finally {
                    socket.close();
                }
            }
            if (network.startsWith("tcp")) {
                Socket socket = new Socket();
                try {
                    socket.bind(src);
                    if (!service.protect(socket)) {
                        throw new Exception("protect socket failed");
                    }
                    socket.connect(dst, PROTECT_DIAL_TIMEOUT_MS);
                    return DetachFd(ParcelFileDescriptor.fromSocket(socket));
                } finally {
                    socket.close();
                }
            }
            // Any network name that starts with neither "udp" nor "tcp" is rejected.
            throw new Exception("unknown network " + network);
        }

        @Override
        public void OnError(String msg) {
            cb.OnError(msg);
        }

        @Override
        public void OnStatusChange(String status) {
            // On disconnect, the service started by CanConnectAndInit is stopped before the app is
            // told.
            if ("DisConnected".equals(status)) {
                try {
                    Context ctx = GetContext();
                    ctx.stopService(new Intent(ctx, UiVpnService.class));
                } catch (Exception e) {
                    // Without an app context no service was started.
                }
            }
            cb.OnStatusChange(status);
        }
    }
}
