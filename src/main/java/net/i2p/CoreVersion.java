/*
 * Holds the core version and ID strings as constants and prints both when run directly.
 */
package net.i2p;

public class CoreVersion {
    public final static String ID = "Monotone";
    public final static String VERSION = "0.9.14.1";

    public static void main(String[] args) {
        System.out.println("I2P Core version: " + VERSION);
        System.out.println("ID: " + ID);
    }
}
