/*
 * Captures what CoreVersion.main prints by swapping System.out, and restores it in finally even if
 * main throws. It then compares the two printed lines.
 */
package net.i2p;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CoreVersionTest {
    @Test
    public void mainPrintsVersionAndId() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            CoreVersion.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // println ends each line with the platform separator, so the expected text uses it too.
        String nl = System.lineSeparator();
        assertEquals("I2P Core version: 0.9.14.1" + nl + "ID: Monotone" + nl, printed.toString());
    }
}
