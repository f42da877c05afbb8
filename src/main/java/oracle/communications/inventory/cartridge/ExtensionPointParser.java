package oracle.communications.inventory.cartridge;

import java.io.IOException;
import java.util.List;

public interface ExtensionPointParser 
{
  public ExtensionPointExpression parseExtensionPointExpression(List<String> args) throws IOException;

}
