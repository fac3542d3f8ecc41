/*
 * Writes a C or C++ source string to a per-job directory, compiles it with gcc or g++ as a child
 * process, runs the resulting executable under a ten-second limit, and returns what it printed.
 * toString drives the sequence initFile, compileC, showC, and deletes the directory through
 * FileTools on every exit path. The constructors set all fields once and create the directory so
 * that initFile can write into it; each later step reads those fields to build its paths.
 */
package com.lanrovel.tools.compiler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class Compiler_C {
	
    private String fileName;
    private String filePath;
    private String code ;
    /**
     * "0" selects gcc and "1" selects g++; any other value leaves the compiler path out of the
     * command entirely.
     */
    private String compilerType;
    private FileTools fs=new FileTools();;
    
    /**
     * filePath must end with a separator because file names are appended to it directly, e.g.
     * "test//test//" + "test.cpp".
     */
    public  Compiler_C(String fileName,String filePath,String code,String compilerType){
        this.fileName = fileName;
        this.filePath = filePath;
        this.code = code ;
        this.compilerType=compilerType;
        File file = new File(filePath);
        file.mkdirs();
    }
    
    /**
     * The string from fs.randStr serves as both the directory name and the base file name, so name
     * "ab12" gives /hh/test/ab12/ab12.cpp and /hh/test/ab12/ab12.exe.
     */
    public  Compiler_C( String code,String compilerType){
        this.fileName = fs.randStr();
        this.filePath = "/hh/test/" + fileName + "/";
        this.code = code ;
        this.compilerType=compilerType;
        File file = new File(filePath);
        file.mkdirs();
    }
    
    private String getCppFileName(){
    	return fileName+".cpp";
    }
    
    private String getExeFileName(){
    	return fileName+".exe";
    }
    
    /**
     * Write errors are printed and swallowed, so a missing source file only shows up later as a
     * compile failure.
     */
    private void initFile(){
        try{
         FileOutputStream fi = new FileOutputStream(new File(filePath + getCppFileName()));
             fi.write(code.getBytes());
             fi.flush();
             fi.close();
         }catch(Exception ex){
             ex.printStackTrace();
         }
     }

    /**
     * Builds one command string, e.g. fileName "test" and filePath "t/" give "<compiler>
     * t/test.cpp -o t/test.exe", which Runtime.exec splits on whitespace.
     */
    private void compileC() throws IOException, InterruptedException {  
    	StringBuffer str=new StringBuffer();
    	
    	if("0".equals(compilerType)){
    		// The system property compiler.gcc, or compiler.g++ below, overrides the default path.
    		str.append(System.getProperty("compiler.gcc", "D:\\DEV-CPP\\Bin\\gcc.exe")).append(" ");
    	}else if("1".equals(compilerType)){
    		str.append(System.getProperty("compiler.g++", "D:\\DEV-CPP\\Bin\\g++.exe")).append(" ");
    	}
    	str.append(filePath);   //cpp路径
    	str.append(getCppFileName());
    	str.append(" -o ");
    	str.append(filePath);  //exe路径
    	str.append(getExeFileName());
  
        Process p = Runtime.getRuntime().exec(str.toString());
        String line = null;  
        // Compiler diagnostics on stderr are echoed to the console first, then anything on stdout.
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getErrorStream()));  
        while ((line = in.readLine()) != null) {
        	System.out.println(line);
		}
        in.close();
        in = new BufferedReader(new InputStreamReader(p.getInputStream()));  
        while ((line = in.readLine()) != null) {
        	System.out.println(line);
		}
        in.close();
        // The exit code is checked only after both streams are drained; a non-zero code raises
        // IOException, which toString turns into the compile-failure message.
        if (p.waitFor() != 0) {
        	throw new IOException("编译失败！");
        }
    }  
    
    private String showC() throws IOException{
        StringBuffer sb =new StringBuffer(filePath);
        sb.append(getExeFileName());
        // Runs the built executable directly with stderr discarded, so only stdout is collected.
        Process p = new ProcessBuilder(sb.toString()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        //运行超过10秒则结束程序
        CompletableFuture<Boolean> timeout = p.onExit().thenApply(exit -> false).completeOnTimeout(true, 10, TimeUnit.SECONDS);
        // The future yields false if the process exits within ten seconds and true otherwise; on
        // true the process is killed, which ends its stdout and lets the read loop finish.
        timeout.thenAccept(late -> { if (late) p.destroyForcibly(); });
        sb=new StringBuffer();
        String line = null;  
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));  
        while ((line = in.readLine()) != null) {
            sb.append(line).append("\r");
		}
        in.close();
        // A run that timed out throws even though partial output was already read, so that output
        // is dropped.
        if (timeout.join()) {
            throw new IOException("运行超时！");
        }
        return sb.toString();  
    }
 
    @Override
    public String toString() {
      initFile();
      try {
          compileC();
      } catch(Exception e) {
          e.printStackTrace();
          fs.DeleteFolder(filePath);
          return "编译失败！";
      }
      try {
    	 // Output lines were joined with "\r"; e.g. "a\rb\r" loses its final "\r" and becomes
    	 // "a\nb".
    	 String str=showC().replaceFirst("\r\\z","").replace("\r","\n");
         fs.DeleteFolder(filePath);
    	 return str;
      } catch(Exception e) {
          e.printStackTrace();
          fs.DeleteFolder(filePath);
          return "程序出现未知错误！";
      }

    }
 
}
