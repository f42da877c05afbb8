/*
 * Runs RemoveContentTask items against a deployment environment and picks removeApplication or
 * removeProductHome by the task's realm. It reports one result per handled task: null on success,
 * or the caught IOException. Items of other task types are skipped and get no entry in the result.
 */
package oracle.communications.inventory.cartridge.deploy;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;

public class RemoveContentTaskHandler implements TaskHandler {

	@Override
	public Map<Task, Throwable> handleTasks(Collection<Task> tasks,
			ExtensionPointDeploymentEnvironment env) {
		Map<Task, Throwable> throwableXTask = new HashMap<Task, Throwable>();
		for (Task task : tasks) {
			if (!(task instanceof RemoveContentTask)) {
				continue;
			}
			RemoveContentTask dtask = (RemoveContentTask) task;
			try {
				if (dtask.realm
						.equals("oracle.communications.inventory.cartridge.ENTERPRISE_APPLICATION")) {
					env.removeApplication(dtask.path);
				} else if (dtask.realm
						.equals("oracle.communications.inventory.cartridge.PRODUCT_HOME")) {
					env.removeProductHome(dtask.path);
				}
				// Also reached when the realm matches neither constant, so such a task is recorded
				// as succeeding with nothing removed.
				throwableXTask.put(task, null);
			} catch (IOException e) {
				throwableXTask.put(task, e);
			}
		}
		return throwableXTask;
	}

}
