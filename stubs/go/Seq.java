/*
 * Stand-in for gomobile's old "seq" runtime (go.Seq), which carries calls between Java and a native
 * Go library. It is not the real runtime: there is no native library here, so send() hands each call
 * to the Go engine stand-in (GoEngine) in this process, and a Seq is a plain list of values with a
 * read cursor instead of a serialized byte buffer.
 */
package go;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Seq {
    /**
     * Java objects the Go side may hold, by ref number.
     */
    private static final ConcurrentHashMap<Integer, Seq.Object> refs = new ConcurrentHashMap<Integer, Seq.Object>();
    private static final AtomicInteger nextRefNum = new AtomicInteger(1);

    private final ArrayList<java.lang.Object> values = new ArrayList<java.lang.Object>();
    private int cursor;

    public Seq() {
    }

    /**
     * Sends one numbered call. A descriptor of a Go package goes to the Go engine stand-in; an
     * interface descriptor ("go.<package>.<Interface>") is a call on an object, whose ref comes
     * first in in, and it reaches the Java object behind that ref. Either Seq may be null.
     */
    public static void send(String descriptor, int code, Seq in, Seq out) {
        if (descriptor.startsWith("go.")) {
            if (in == null) {
                throw new IllegalArgumentException("Seq: call on " + descriptor + " without a ref");
            }
            Ref ref = in.readRef();
            Seq.Object obj = ref == null ? null : refs.get(ref.num);
            if (obj == null) {
                throw new IllegalStateException("Seq: no object for ref in call " + code + " on " + descriptor);
            }
            obj.call(code, in, out);
            return;
        }
        GoEngine.call(descriptor, code, in, out);
    }

    /**
     * Keeps obj in the ref table so the Go side can call it back through its call().
     */
    public static Ref createRef(Seq.Object obj) {
        Ref ref = new Ref(nextRefNum.getAndIncrement());
        refs.put(ref.num, obj);
        return ref;
    }

    private <T> T next(Class<T> type, boolean nullable) {
        if (cursor >= values.size()) {
            throw new IllegalStateException("Seq: read past the end, expected " + type.getSimpleName());
        }
        java.lang.Object v = values.get(cursor++);
        if (v == null) {
            if (!nullable) {
                throw new IllegalStateException("Seq: expected " + type.getSimpleName() + ", found null");
            }
            return null;
        }
        if (!type.isInstance(v)) {
            throw new IllegalStateException("Seq: expected " + type.getSimpleName() + ", found " + v.getClass().getSimpleName());
        }
        return type.cast(v);
    }

    public String readString() {
        return next(String.class, true);
    }

    public long readInt() {
        return next(Long.class, false);
    }

    public boolean readBool() {
        return next(Boolean.class, false);
    }

    public double readFloat64() {
        return next(Double.class, false);
    }

    public byte[] readByteArray() {
        return next(byte[].class, true);
    }

    Ref readRef() {
        return next(Ref.class, true);
    }

    public void writeString(String s) {
        values.add(s);
    }

    public void writeInt(long v) {
        values.add(v);
    }

    void writeBool(boolean v) {
        values.add(v);
    }

    void writeFloat64(double v) {
        values.add(v);
    }

    public void writeByteArray(byte[] b) {
        values.add(b);
    }

    public void writeRef(Ref ref) {
        values.add(ref);
    }

    /**
     * An object that can be called across Seq: Java implementations are Stubs, Go ones Proxies.
     */
    public interface Object {
        Ref ref();

        void call(int code, Seq in, Seq out);
    }

    /**
     * A reference to an object kept in the ref table.
     */
    public static final class Ref {
        final int num;

        Ref(int num) {
            this.num = num;
        }
    }
}
