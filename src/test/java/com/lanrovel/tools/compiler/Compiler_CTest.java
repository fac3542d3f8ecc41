package com.lanrovel.tools.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Compiler_CTest {

    @Test
    void gccRunsCAndDeletesFolder(@TempDir Path dir) {
        String folder = dir + "/c/";
        String code = "#include<stdio.h>\nint main(){for(int i=1;i<=3;i++)printf(\"%d,\",i);return 0;}";
        assertEquals("1,2,3,", new Compiler_C("prog", folder, code, "0").toString());
        assertFalse(new File(folder).exists());
    }

    @Test
    void gppRunsCppInRandomFileUnderHhTest() {
        String code = "#include<iostream>\nint main(){std::cout<<\"sum \"<<1+2<<std::endl;return 0;}";
        assertEquals("sum 3", new Compiler_C(code, "1").toString());
    }

    @Test
    void codeThatDoesNotCompile(@TempDir Path dir) {
        assertEquals("程序出现未知错误！", new Compiler_C("bad", dir + "/", "int main(){ return }", "0").toString());
    }

}
