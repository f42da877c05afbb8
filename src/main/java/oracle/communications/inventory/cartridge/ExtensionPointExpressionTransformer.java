/*
 * Transforms one extension point expression into another, given destination expression.
 */
package oracle.communications.inventory.cartridge;

import java.io.IOException;

public interface ExtensionPointExpressionTransformer 
{
  public void transform(ExtensionPointExpression source, ExtensionPointExpression destination) throws IOException;
}
