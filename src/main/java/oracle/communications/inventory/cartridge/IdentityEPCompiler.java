package oracle.communications.inventory.cartridge;

import java.io.IOException;

public class IdentityEPCompiler
implements ExtensionPointCompiler {
    // constructors and initialization
    public IdentityEPCompiler() {
    }

    // API
    @Override
    public ExtensionPointExpression compileExtensionPoint(
            ExtensionPointExpression epe,
            ExtensionPointCompilationEnvironment destination)
    throws IOException {
        return epe;
    }

    // implementation methods and classes

    // instance variable declarations
}
