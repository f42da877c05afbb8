/*
 * Contract for running a batch of tasks in one environment and mapping each handled task to its
 * failure or to null.
 */
package oracle.communications.inventory.cartridge.deploy;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;

public interface TaskHandler {

  Map<Task, Throwable> handleTasks(Collection<Task> tasks, ExtensionPointDeploymentEnvironment env) throws IOException;

}
