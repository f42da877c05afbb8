/*
 * Defines the services an extension point compiler uses: compiling a set of Java classes, finding
 * compiled class files by name, keeping a record of extension point expressions, and creating
 * temporary content.
 */
package oracle.communications.inventory.cartridge;

import java.io.IOException;
import java.util.Collection;

public interface ExtensionPointCompilationEnvironment {

	public CompileResult compile(JavaClassExpressionSet classes)
			throws IOException;

	public JavaClassFile getClassFileContent(String className);

	public void recordExtensionPoints(Collection<ExtensionPointExpression> epes)
			throws IOException;

	public Collection<ExtensionPointExpression> getExtensionPoints()
			throws IOException;

	public ContentLocation getTempFile(String suffix) throws IOException;
}
