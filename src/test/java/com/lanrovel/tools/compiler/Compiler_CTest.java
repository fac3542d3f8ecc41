/*
 * Checks that Compiler_C builds and runs C or C++ source, gives the program's standard output from
 * toString, and gives fixed messages when compiling fails or the program never ends. Where a
 * folder is passed, it also checks that the folder is gone afterwards.
 */
package com.lanrovel.tools.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Compiler_CTest {

    @Test
    void gccRunsCAndDeletesFolder(@TempDir Path dir) {
        // Built from the temp directory with a trailing slash. The test then expects the folder to
        // have been removed.
        String folder = dir + "/c/";
        String code = "#include<stdio.h>\nint main(){for(int i=1;i<=3;i++)printf(\"%d,\",i);return 0;}";
        assertEquals("1,2,3,", new Compiler_C("prog", folder, code, "0").toString());
        assertFalse(new File(folder).exists());
    }

    @Test
    void gppRunsCppInRandomFileUnderHhTest() throws Exception {
        // A file placed beforehand in /hh/test must still be there at the end, so the run may only
        // remove its own files.
        File other = new File("/hh/test/other.cpp");
        other.getParentFile().mkdirs();
        other.createNewFile();
        String code = "#include<iostream>\nint main(){std::cout<<\"sum \"<<1+2<<std::endl;return 0;}";
        // The expected value has no trailing newline even though std::endl writes one.
        assertEquals("sum 3", new Compiler_C(code, "1").toString());
        assertTrue(other.delete());
    }

    @Test
    void codeThatDoesNotCompile(@TempDir Path dir) {
        assertEquals("编译失败！", new Compiler_C("bad", dir + "/bad/", "int main(){ return }", "0").toString());
        assertFalse(new File(dir + "/bad/").exists());
    }

    @Test
    void muchErrorOutputOrEndlessLoopDoesNotHang(@TempDir Path dir) {
        // Runs the block in another thread and aborts it after 30 seconds, so a hang fails the
        // test instead of stalling the build.
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            // Writes 100000 bytes to stderr. The run must not block on them, and they must not
            // show up in the result.
            String big = "#include<stdio.h>\nint main(){for(int i=0;i<100000;i++)fputc('x',stderr);printf(\"done\");}";
            assertEquals("done", new Compiler_C("big", dir + "/big/", big, "0").toString());
            String spin = "int main(){volatile int i=0;for(;;)i++;}";
            assertEquals("程序出现未知错误！", new Compiler_C("spin", dir + "/spin/", spin, "0").toString());
        });
    }

}
