/*
 * Runs each compiler once on a small hard-coded program and prints the string its toString
 * returns.
 */
package com.lanrovel.tools.compiler;

public class Test {
	
	 public static void main(String[] args) {
		 try {
			Compiler_Java cj=new Compiler_Java("test/test", "public" +
			 			" class Test1{public static void main(String[] args){System.out.print(\"hello word\");}}");
			 
			System.out.println(cj.toString());
			
			// "0" selects gcc; the C source separates its lines with "\r".
			Compiler_C cc = new Compiler_C("test","test//test//",
					"#include<stdio.h>\r#include<string.h>\rint main(){printf(\"222\");}","0");
			
			System.out.println(cc.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
