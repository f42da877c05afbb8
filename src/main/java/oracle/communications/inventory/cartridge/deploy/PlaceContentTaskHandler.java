package oracle.communications.inventory.cartridge.deploy;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;

public class PlaceContentTaskHandler implements TaskHandler {

	/**
	 * Places each task's content at its path in the realm the task names. Tasks of other types
	 * are skipped and get no entry in the result; a realm matching neither constant does nothing
	 * but is still recorded as a success.
	 */
	@Override
	public Map<Task, Throwable> handleTasks(Collection<Task> tasks,
			ExtensionPointDeploymentEnvironment env) {
		Map<Task, Throwable> throwableXTask = new HashMap<Task, Throwable>();
		for (Task task : tasks) {
			if (!(task instanceof PlaceContentTask)) {
				continue;
			}
			PlaceContentTask dtask = (PlaceContentTask) task;
			try {
				if (dtask.realm
						.equals("oracle.communications.inventory.cartridge.ENTERPRISE_APPLICATION")) {
					env.placeApplication(dtask.content, dtask.path);
				} else if (dtask.realm
						.equals("oracle.communications.inventory.cartridge.PRODUCT_HOME")) {
					env.placeProductHome(dtask.content, dtask.path);
				}
				throwableXTask.put(task, null);
			} catch (IOException e) {
				throwableXTask.put(task, e);
			}
		}
		return throwableXTask;
	}

}
