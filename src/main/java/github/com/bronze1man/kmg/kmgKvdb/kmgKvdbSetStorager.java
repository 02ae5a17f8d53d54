package github.com.bronze1man.kmg.kmgKvdb;

import com.tortaVia.kmgKvdb;

import go.Seq;
import snail.SnailAarMain.SnailAar.AndroidGenerated__GoMobileRpc.CacheStorager;

/**
 * Hands the Go side the key-value store it keeps its cache in: string values in kmgKvdb.
 */
public class kmgKvdbSetStorager {
    private static CacheStorager.Stub storager;

    /**
     * Safe to call again: the same storager is handed over each time.
     */
    public static void Init() {
        Seq in = new Seq();
        in.writeRef(GetStorager().ref());
        Seq.send("kmgKvdb", 1, in, null);
    }

    private static synchronized CacheStorager.Stub GetStorager() {
        if (storager == null) {
            storager = new CacheStorager.Stub() {
                @Override
                public void Set(String key, String value) throws Exception {
                    kmgKvdb.Set(key, value);
                }

                @Override
                public String Get(String key) throws Exception {
                    return kmgKvdb.Get(key, String.class);
                }
            };
        }
        return storager;
    }
}
