/*
 * Compiles one Java source string in-process with the system JavaCompiler into a per-job
 * directory, then runs the class in a separate java process under a ten-second limit and returns
 * the combined output. The class name comes from the first "class X" match in the code. toString
 * calls the three-argument compileJava, which chains through the other two overloads; they share
 * state through the fields: the first sets options to "-d dir", the second resets diagnostics and
 * fileManager to null, and the third builds and runs the task. The directory is deleted on both
 * outcomes.
 */
package com.lanrovel.tools.compiler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class Compiler_Java {
	
    private String fileName;

    private String filePath;

    private String code;

    private JavaCompiler compiler;
    
    /**
     * Left null so getTask falls back to the compiler's default diagnostic reporting and its
     * standard file manager.
     */
    private DiagnosticCollector<JavaFileObject> diagnostics = null;
    
    private StandardJavaFileManager fileManager = null;
    
    private Iterable options = null;
    
    private FileTools fs=new FileTools();;

    /**
     * filePath serves as both the -d output directory and the -cp classpath; the constructor
     * throws when no class name can be found.
     */
    public Compiler_Java(String filePath, String code) throws Exception {
        this.filePath = filePath;
        this.fileName = this.getClassName(code);
        this.code = code;
        File file = new File(filePath);
        file.mkdirs();
        compiler = this.getJavaCompiler();
    }
    
    public Compiler_Java(String code) throws Exception {
    	Date date = new Date();
    	SimpleDateFormat sf= new SimpleDateFormat("yyyyMMddhhmmss");
        // The directory name is a 12-hour yyyyMMddhhmmss stamp followed by a random string, with
        // no trailing separator because it is only passed whole to -d and -cp.
        this.filePath="/hh/test/"+sf.format(date)+fs.randStr();
        this.fileName = this.getClassName(code);
        this.code = code;
        File file = new File(filePath);
        file.mkdirs();
        compiler = this.getJavaCompiler();
    }
    
    /**
     * ToolProvider returns null when the running Java installation has no compiler, such as a bare
     * runtime.
     */
    private JavaCompiler getJavaCompiler(){
    	if (this.compiler == null) {  
            synchronized (new Object()) {  
                return ToolProvider.getSystemJavaCompiler();  
            }
        } else {
            return this.compiler;
        }   
    }
    
    private Boolean compileJava(String className, String classDir, String javaSourceContent)  {  
    	// E.g. classDir "test/test" and a class Test1 with no package write test/test/Test1.class;
    	// javac would place a class that declares a package under matching subdirectories.
    	options= Arrays.asList("-d", classDir);
    	return compileJava(className, javaSourceContent);
    }  
    
    private Boolean compileJava(String className, String javaSourceContent) {  
    	diagnostics=null;
    	fileManager = null;
    	// The class name and source go to JavaSourceFromString, and its result is compiled as the
    	// sole compilation unit.
    	JavaFileObject file = new JavaSourceFromString(className, javaSourceContent);  
        Iterable compilationUnits = Arrays.asList(file);   	
        return this.compileJava(compilationUnits);
    }  
    
    private Boolean compileJava( Iterable compilationUnits) {  

        JavaCompiler.CompilationTask task = this.compiler.getTask(null, fileManager, diagnostics, options, null, compilationUnits);  
        // call returns true only when compilation finishes without errors.
        Boolean success = task.call();  
        // The two-argument overload always resets fileManager to null and nothing sets it
        // afterwards, so this close is skipped on that path.
        if (null != fileManager) {  
            try {  
                fileManager.close();  
            } catch (IOException e) {  
                e.printStackTrace(); 
            }  
        }  
        return success;  
    }
    
    private String getResult(){
        try{
	    	   StringBuffer sb =new StringBuffer();
	    	   sb.append("java -cp ");
	    	   sb.append(this.filePath);
	    	   sb.append(" ");
	    	   sb.append(this.fileName);
	    	   // The string is split on spaces into arguments, e.g. "java -cp test/test Test1".
	    	   // redirectErrorStream(true) merges stderr into stdout, so the first read loop finds
	    	   // nothing and all output comes from the second.
	    	   Process p = new ProcessBuilder(sb.toString().split(" ")).redirectErrorStream(true).start();
	    	   //运行超过10秒则结束程序
	    	   CompletableFuture<Boolean> timeout = p.onExit().thenApply(exit -> false).completeOnTimeout(true, 10, TimeUnit.SECONDS);
	    	   timeout.thenAccept(late -> { if (late) p.destroyForcibly(); });
	    	   sb=new StringBuffer();
               String line = null;  
               BufferedReader in = new BufferedReader( new InputStreamReader(p.getErrorStream()));  
               while ((line = in.readLine()) != null) {
                   sb.append(line);
                   sb.append("\r");
        		}
               in.close();
               in = new BufferedReader(new InputStreamReader(p.getInputStream()));  
               while ((line = in.readLine()) != null) {
                   sb.append(line);
                   sb.append("\r");
        		}
               in.close();
               // This IOException is caught just below, so a timeout reaches the caller as the
               // generic error message.
               if (timeout.join()) {
                   throw new IOException("运行超时！");
               }
               return sb.toString(); 
        }catch(Exception ex){
        	ex.printStackTrace();
        	return "程序出现未知错误！";
        }
    }
    
    
    @Override
    public String toString() {
    	Boolean br=this.compileJava(this.fileName,this.filePath,this.code);
    	if(br){
    		String str=getResult().replaceFirst("\r\\z", "").replace("\r", "\n"); 
    		fs.DeleteFolder(filePath);
    		return str;
    	}else{
    		fs.DeleteFolder(filePath);
    		return "编译不通过！";
    	}
    }
    
    /**
     * Takes the first "class " followed by word characters anywhere in the text, comments and
     * strings included; "public class Test1{" gives "Test1".
     */
    public String getClassName(String code) throws Exception{
    	Pattern regex = Pattern.compile("class ([\\w\\d$_]+) *");
        Matcher regexMatcher = regex.matcher(code);
        if(regexMatcher.find()){
        	return regexMatcher.group(1);
        }else{
        	throw new Exception("代码中无法截取类名！");
        }
    } 
 
}
