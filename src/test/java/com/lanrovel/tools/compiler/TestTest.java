/*
 * Sends System.out into a buffer while the example's main runs, then expects exactly the two lines
 * it prints.
 */
package com.lanrovel.tools.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class TestTest {

    @Test
    void exampleRunsJavaAndC() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer at once.
        System.setOut(new PrintStream(buffer, true));
        try {
            com.lanrovel.tools.compiler.Test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("hello word" + System.lineSeparator() + "222" + System.lineSeparator(), buffer.toString());
    }

}
