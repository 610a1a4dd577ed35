package vn.com.zennorex;

public class Config {
    // the receiver id of messages meant for the chat server itself
    public static final String ServerName = "server";
    /**
     * The L keeps the product in long; in int it would overflow. 365 days is 31,536,000,000 ms.
     */
    public static final long OneYear = 365L * 24 * 60 * 60 * 1000;
}
