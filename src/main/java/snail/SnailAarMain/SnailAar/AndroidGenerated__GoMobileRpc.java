/*
 * Each static method writes its arguments into a Seq, sends it with Seq.send under the "SnailAar"
 * descriptor and a fixed call code, then reads the reply in written order. Calls without arguments
 * pass a null input Seq, and calls without a result pass a null output Seq. Error-reporting calls
 * read a trailing string and throw when it is non-empty. The nested CacheStorager lets Java
 * implement storage called back through Stub.call, while Proxy forwards Set and Get to an
 * implementation on the other side.
 */
package snail.SnailAarMain.SnailAar;

import go.Seq;

public abstract class AndroidGenerated__GoMobileRpc {
    private AndroidGenerated__GoMobileRpc() {
    }

    /**
     * Every top-level call below is sent under this descriptor, and its call codes 1 to 14 only
     * identify a function together with it.
     */
    private static final String DESCRIPTOR = "SnailAar";

    /**
     * No arguments, so _in stays null; the reply holds a single string.
     */
    public static String ChooseServerGetNameListForJava() {
        final int CALL_ChooseServerGetNameListForJava = 1;
        Seq _in = null;
        Seq _out = new Seq();
        Seq.send(DESCRIPTOR, CALL_ChooseServerGetNameListForJava, _in, _out);
        String _result = _out.readString();
        return _result;
    }

    /**
     * Input-only call: name is written to _in and _out is null, so nothing is read back.
     */
    public static void ChooseServerSetNameForJava(final String name) {
        final int CALL_ChooseServerSetNameForJava = 2;
        Seq _out = null;
        Seq _in = new Seq();
        _in.writeString(name);
        Seq.send(DESCRIPTOR, CALL_ChooseServerSetNameForJava, _in, _out);
    }

    public static boolean EnsureInitForJava() {
        final int CALL_EnsureInitForJava = 3;
        Seq _in = null;
        Seq _out = new Seq();
        Seq.send(DESCRIPTOR, CALL_EnsureInitForJava, _in, _out);
        boolean _result = _out.readBool();
        return _result;
    }

    public static String GetAreaGeoList() {
        final int CALL_GetAreaGeoList = 4;
        Seq _in = null;
        Seq _out = new Seq();
        Seq.send(DESCRIPTOR, CALL_GetAreaGeoList, _in, _out);
        String _result = _out.readString();
        return _result;
    }

    public static long GetCurrentVersion() {
        final int CALL_GetCurrentVersion = 5;
        Seq _in = null;
        Seq _out = new Seq();
        Seq.send(DESCRIPTOR, CALL_GetCurrentVersion, _in, _out);
        long _result = _out.readInt();
        return _result;
    }

    /**
     * Both Seqs are created because there is an argument and a result; the receiver reads _in in
     * the order it was written.
     */
    public static String HviDnsLookupPartKeyFromCache(final String partKey) {
        final int CALL_HviDnsLookupPartKeyFromCache = 6;
        Seq _out = new Seq();
        Seq _in = new Seq();
        _in.writeString(partKey);
        Seq.send(DESCRIPTOR, CALL_HviDnsLookupPartKeyFromCache, _in, _out);
        String _result = _out.readString();
        return _result;
    }

    /**
     * The reply is an error string: null or empty means success, anything else becomes the message
     * of a thrown Exception.
     */
    public static void HvidnsEnsureInit() throws Exception {
        final int CALL_HvidnsEnsureInit = 7;
        Seq _in = null;
        Seq _out = new Seq();
        Seq.send(DESCRIPTOR, CALL_HvidnsEnsureInit, _in, _out);
        String _err = _out.readString();
        if (_err != null && !_err.isEmpty()) {
            throw new Exception(_err);
        }
    }

    /**
     * Both Seqs are null, so no arguments go out and no status comes back.
     */
    public static void Init() {
        final int CALL_Init = 8;
        Seq _in = null;
        Seq _out = null;
        Seq.send(DESCRIPTOR, CALL_Init, _in, _out);
    }

    public static double JustPingAServer(final String aIp) {
        final int CALL_JustPingAServer = 9;
        Seq _out = new Seq();
        Seq _in = new Seq();
        _in.writeString(aIp);
        Seq.send(DESCRIPTOR, CALL_JustPingAServer, _in, _out);
        double _result = _out.readFloat64();
        return _result;
    }

    public static double JustPingAToB(final String AIp) {
        final int CALL_JustPingAToB = 10;
        Seq _out = new Seq();
        Seq _in = new Seq();
        _in.writeString(AIp);
        Seq.send(DESCRIPTOR, CALL_JustPingAToB, _in, _out);
        double _result = _out.readFloat64();
        return _result;
    }

    public static double JustPingBServer(final String aIp) {
        final int CALL_JustPingBServer = 11;
        Seq _out = new Seq();
        Seq _in = new Seq();
        _in.writeString(aIp);
        Seq.send(DESCRIPTOR, CALL_JustPingBServer, _in, _out);
        double _result = _out.readFloat64();
        return _result;
    }

    /**
     * Seq fields are positional: Id is written before Sk, so swapping these writes would swap the
     * values on the receiving side.
     */
    public static String SetVpnConfig(final String Id, final String Sk) {
        final int CALL_SetVpnConfig = 12;
        Seq _out = new Seq();
        Seq _in = new Seq();
        _in.writeString(Id);
        _in.writeString(Sk);
        Seq.send(DESCRIPTOR, CALL_SetVpnConfig, _in, _out);
        String _result = _out.readString();
        return _result;
    }

    public static String SetVpnConfigByTypeAndReturn(final String Id, final String Sk, final String geoType) {
        final int CALL_SetVpnConfigByTypeAndReturn = 13;
        Seq _out = new Seq();
        Seq _in = new Seq();
        _in.writeString(Id);
        _in.writeString(Sk);
        _in.writeString(geoType);
        Seq.send(DESCRIPTOR, CALL_SetVpnConfigByTypeAndReturn, _in, _out);
        String _result = _out.readString();
        return _result;
    }

    public static boolean StartClientAesTun() {
        final int CALL_StartClientAesTun = 14;
        Seq _in = null;
        Seq _out = new Seq();
        Seq.send(DESCRIPTOR, CALL_StartClientAesTun, _in, _out);
        boolean _result = _out.readBool();
        return _result;
    }

    
    /**
     * Implementations can cross the bridge as a Seq.Object; Stub and Proxy turn a thrown Exception
     * into an error string and back.
     */
    public interface CacheStorager extends Seq.Object {
        public void Set(String key, String value) throws Exception;

        public String Get(String key) throws Exception;

        
        /**
         * Base for Java implementations: subclasses supply Set and Get, and incoming calls reach
         * them through call with one of this class's codes.
         */
        public static abstract class Stub implements CacheStorager {
            private final Seq.Ref ref;

            public Stub() {
                // Registers this object with Seq at construction, so ref() returns the same
                // reference for its whole life.
                this.ref = Seq.createRef(this);
            }


            public Seq.Ref ref() {
                return ref;
            }

            /**
             * Reads arguments in the order they were written and writes the reply to out; any code
             * other than CALL_Set or CALL_Get throws RuntimeException.
             */
            public void call(final int code, final Seq in, final Seq out) {
                switch (code) {
                    case CALL_Set: {
                        final String key = in.readString();
                        final String value = in.readString();
                        try {
                            this.Set(key, value);
                            // A null error string means success; Proxy throws only when the string
                            // is non-null and non-empty.
                            out.writeString(null);
                        } catch (final Exception e) {
                            out.writeString(e.getMessage());
                        }
                        break;
                    }
                    case CALL_Get: {
                        final String key = in.readString();
                        try {
                            final String result = this.Get(key);
                            out.writeString(result);
                            out.writeString(null);
                        } catch (final Exception e) {
                            // On failure a null result is still written before the error, keeping
                            // the two-field shape that Proxy.Get reads as result then error.
                            out.writeString(null);
                            out.writeString(e.getMessage());
                        }
                        break;
                    }
                    default:
                        throw new RuntimeException("unknown code: " + code);
                }
            }

            private static final String DESCRIPTOR = "go.SnailAar.CacheStorager";
            /**
             * Proxy sends these same constants, so both ends agree on the codes by sharing them.
             */
            private static final int CALL_Set = 522;
            private static final int CALL_Get = 266;
        }

        
        /**
         * Wraps a Seq.Ref to an implementation on the other side; Set and Get are sent as Seq
         * messages rather than run locally.
         */
        public static final class Proxy implements CacheStorager {
            private Seq.Ref ref;

            Proxy(final Seq.Ref ref) {
                this.ref = ref;
            }

            @Override
            public Seq.Ref ref() {
                return this.ref;
            }

            public void call(final int code, final Seq in, final Seq out) {
                throw new RuntimeException("cycle: cannot call proxy");
            }

            public void Set(final String key, final String value) throws Exception {
                Seq _out = new Seq();
                Seq _in = new Seq();
                // The target reference goes first, then key and value in parameter order.
                _in.writeRef(ref);
                _in.writeString(key);
                _in.writeString(value);
                Seq.send(DESCRIPTOR, Stub.CALL_Set, _in, _out);
                String _err = _out.readString();
                if (_err != null && !_err.isEmpty()) {
                    throw new Exception(_err);
                }
            }

            public String Get(final String key) throws Exception {
                Seq _out = new Seq();
                Seq _in = new Seq();
                _in.writeRef(ref);
                _in.writeString(key);
                Seq.send(DESCRIPTOR, Stub.CALL_Get, _in, _out);
                // Result is read before the error, the order Stub.call writes them; it is returned
                // only when the error string is null or empty.
                String _result = _out.readString();
                String _err = _out.readString();
                if (_err != null && !_err.isEmpty()) {
                    throw new Exception(_err);
                }
                return _result;
            }

            private static final String DESCRIPTOR = "go.SnailAar.CacheStorager";
        }
    }
    
}
