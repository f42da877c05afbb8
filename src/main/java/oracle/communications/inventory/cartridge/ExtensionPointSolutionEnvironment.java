package oracle.communications.inventory.cartridge;

import java.io.IOException;
import java.util.Collection;

public interface ExtensionPointSolutionEnvironment extends ContentHolder
{
  public Collection<CartridgeDescriptor> getCartridgeDescriptors() throws IOException;

  public void record(Collection<CartridgeDescriptor> cds) throws IOException;
}
