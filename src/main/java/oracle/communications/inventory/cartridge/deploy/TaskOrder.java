/*
 * Pairs a task with the key of the cartridge it belongs to, forming one serializable entry of the
 * persisted task list.
 */
package oracle.communications.inventory.cartridge.deploy;

import java.io.Serializable;

import oracle.communications.inventory.cartridge.CartridgeKey;

public class TaskOrder implements Serializable {

  public CartridgeKey cartridgeKey;
  public Task task;

  public TaskOrder(CartridgeKey cartridgeKey, Task task) {
    this.cartridgeKey = cartridgeKey;
    this.task = task;
  }

}
