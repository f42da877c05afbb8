/*
 * Inherits all deployment behaviour from ContentEPDeployer, adding nothing of its own.
 */
package oracle.communications.inventory.cartridge.messagemapep;

import oracle.communications.inventory.cartridge.contentep.ContentEPDeployer;

public class MessageMapEPDeployer extends ContentEPDeployer {
}
