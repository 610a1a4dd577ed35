package vn.com.zennorex.util;

/** The bytes of one FileCache record. */
public class Data {
    public byte[] b;

    public Data() {
    }

    /**
     * The key is not stored; only the bytes are kept.
     */
    public Data(byte[] b, String key) {
        this.b = b;
    }
}
