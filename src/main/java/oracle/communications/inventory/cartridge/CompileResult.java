/*
 * Holds the outcome of one compile: the environment that ran it, the captured tool output, and the
 * process exit value, with class file lookups passed to that environment.
 */
package oracle.communications.inventory.cartridge;

import java.io.ByteArrayOutputStream;

public class CompileResult {

	public ExtensionPointCompilationEnvironment env;
	
	public ByteArrayOutputStream output = new ByteArrayOutputStream();
	
	/**
	 * Stays -1 until a compile stores an exit value.
	 */
	public int procExitValue = -1;
	
	public CompileResult(ExtensionPointCompilationEnvironment env) {
		this.env = env;
	}
	
	public JavaClassFile getClassFileContent(String className) {
		return env.getClassFileContent(className);
	}
}
