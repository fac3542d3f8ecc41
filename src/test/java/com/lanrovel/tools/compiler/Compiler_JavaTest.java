/*
 * Checks that Compiler_Java compiles and runs a class given as source text, returns its printed
 * output, and removes the folder it was given. It also checks that compile errors and endless
 * loops end with fixed messages and that source with no class makes the constructor throw.
 */
package com.lanrovel.tools.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.File;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Compiler_JavaTest {

    /**
     * The class is named Loop and prints "1,2,3,".
     */
    private static final String LOOP = "public class Loop{public static void main(String[] a){for(int i=1;i<=3;i++)System.out.print(i+\",\");}}";

    @Test
    void runsInGivenFolderAndDeletesIt(@TempDir Path dir) throws Exception {
        String folder = dir.resolve("work").toString();
        assertEquals("1,2,3,", new Compiler_Java(folder, LOOP).toString());
        assertFalse(new File(folder).exists());
    }

    @Test
    void runsInOwnFolderUnderHhTest() throws Exception {
        // With no folder given, the constructor picks its own. Only the output is checked here.
        assertEquals("1,2,3,", new Compiler_Java(LOOP).toString());
    }

    @Test
    void codeThatDoesNotCompile(@TempDir Path dir) throws Exception {
        String folder = dir.resolve("bad").toString();
        assertEquals("编译不通过！", new Compiler_Java(folder, "public class Bad{int x = ;}").toString());
        assertFalse(new File(folder).exists());
    }

    @Test
    void muchOutputOrEndlessLoopDoesNotHang(@TempDir Path dir) {
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            String big = "public class Big{public static void main(String[] a){System.out.print(\"x\".repeat(100000));}}";
            // Only the length is compared, so all 100000 characters must come through.
            assertEquals(100000, new Compiler_Java(dir + "/big", big).toString().length());
            String spin = "public class Spin{public static void main(String[] a){while(true);}}";
            assertEquals("程序出现未知错误！", new Compiler_Java(dir + "/spin", spin).toString());
        });
    }

    @Test
    void codeWithoutClassThrows(@TempDir Path dir) {
        // Unlike the compile error in codeThatDoesNotCompile, source with no class throws from the
        // constructor instead of giving a message.
        assertThrows(Exception.class, () -> new Compiler_Java(dir.toString(), "int x = 1;"));
    }

}
