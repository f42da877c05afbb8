package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.IOException;

/**
 * Represents a solution archive.
 */
public class SolutionArchive
extends Archive {
    // constructors and initialization
    public SolutionArchive(
            File file)
    throws IOException {
        super(file);
    }

    // API
    
    // implementation methods and classes
    
    // instance variable declarations
}
