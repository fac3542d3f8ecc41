/*
 * Helpers for making a 32-character hex name from a random UUID, and for removing a file or
 * directory tree.
 */
package com.lanrovel.tools.compiler;

import java.io.File;
import java.util.UUID;

public class FileTools {

    public String randStr(){
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Children are removed depth-first so each directory is empty before its own delete. Only the
     * top-level delete's result is returned, and it is false for a missing path.
     */
    public boolean DeleteFolder(String path){
        File file = new File(path);
        File[] files = file.listFiles();
        if(files != null){
            for(File f : files){
                DeleteFolder(f.getPath());
            }
        }
        return file.delete();
    }

}
