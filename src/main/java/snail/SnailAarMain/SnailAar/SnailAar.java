/*
 * Public facade over AndroidGenerated__GoMobileRpc: each static method forwards its arguments
 * unchanged and returns the bridge's result, so callers never handle Seq directly. Only Init does
 * more, running kmgKvdbSetStorager.Init() before the bridge's own Init.
 */
package snail.SnailAarMain.SnailAar;

import github.com.bronze1man.kmg.kmgKvdb.kmgKvdbSetStorager;

public abstract class SnailAar  {
    public static String SetVpnConfig(final String id, final String sk) {
        return AndroidGenerated__GoMobileRpc.SetVpnConfig(id, sk);
    }

    public static String SetVpnConfigByTypeAndReturn(final String id, final String sk, final String geoType) {
        return AndroidGenerated__GoMobileRpc.SetVpnConfigByTypeAndReturn(id, sk, geoType);
    }

    public static String HviDnsLookupPartKeyFromCache(final String partKey) {
        return AndroidGenerated__GoMobileRpc.HviDnsLookupPartKeyFromCache(partKey);
    }

    /**
     * Storage setup runs first, then the bridge Init; neither step returns a value, so this method
     * reports nothing to its caller.
     */
    public static void Init() {
        kmgKvdbSetStorager.Init();
        AndroidGenerated__GoMobileRpc.Init();
    }

    /**
     * Throws the bridge's Exception when its error string is non-empty; callers must handle the
     * checked Exception.
     */
    public static void HvidnsEnsureInit() throws Exception {
        AndroidGenerated__GoMobileRpc.HvidnsEnsureInit();
    }

    public static long GetCurrentVersion() {
        return AndroidGenerated__GoMobileRpc.GetCurrentVersion();
    }

    public static String GetAreaGeoList() {
        return AndroidGenerated__GoMobileRpc.GetAreaGeoList();
    }

    public static String ChooseServerGetNameListForJava() {
        return AndroidGenerated__GoMobileRpc.ChooseServerGetNameListForJava();
    }

    public static boolean StartClientAesTun() {
        return AndroidGenerated__GoMobileRpc.StartClientAesTun();
    }

    public static double JustPingAServer(final String aIp) {
        return AndroidGenerated__GoMobileRpc.JustPingAServer(aIp);
    }

    public static double JustPingBServer(final String aIp) {
        return AndroidGenerated__GoMobileRpc.JustPingBServer(aIp);
    }

    /**
     * Passed as the bridge's AIp argument; only its position matters, not its name.
     */
    public static double JustPingAToB(final String aIp) {
        return AndroidGenerated__GoMobileRpc.JustPingAToB(aIp);
    }
}
