/*
 * Deletes stored extension points named by queued AJAOP rule removal tasks. handleTasks skips
 * tasks of any other type. For each remaining task it looks up extension points by the task's name
 * and deletes all matches through the extension point manager, all inside one user transaction.
 */
package oracle.communications.inventory.cartridge.ajaoprulesep;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.transaction.UserTransaction;

import oracle.communications.inventory.api.common.impl.XmlIngestorImpl;
import oracle.communications.inventory.api.entity.ExtensionPoint;
import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;
import oracle.communications.inventory.cartridge.deploy.Task;
import oracle.communications.inventory.cartridge.deploy.TaskHandler;
import oracle.communications.inventory.extensibility.rules.ExtensionPointManager;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.PersistenceManager;
import oracle.communications.platform.persistence.Persistent;

public class RemoveAJAOPRulesTaskHandler extends XmlIngestorImpl implements
		TaskHandler {

	@Override
	public Map<Task, Throwable> handleTasks(Collection<Task> tasks,
			ExtensionPointDeploymentEnvironment env) throws IOException {

		// The map is never filled, so a normal return reports no per-task failures; failures
		// surface only as the thrown IOException.
		Map<Task, Throwable> throwableXTask = new HashMap<Task, Throwable>();

		PersistenceManager dbpm = PersistenceHelper.makePersistenceManager();
		UserTransaction transaction = null;
		try {
			transaction = dbpm.getTransaction();
			// One transaction covers all tasks, so commit is reached only if every lookup and
			// delete succeeds. Any exception rolls the batch back and ends it as an IOException
			// with the original as cause.
			transaction.begin();
			for (Task task : tasks) {
				if (!(task instanceof RemoveAJAOPRulesTask)) {
					continue;
				}
				RemoveAJAOPRulesTask dtask = (RemoveAJAOPRulesTask) task;
				// A fresh finder is made for each task; the lookup is by exact name across
				// ExtensionPoint entities.
				Finder finder = PersistenceHelper.makeFinder();
				Collection<? extends Persistent> searchResult = finder
						.findByName(ExtensionPoint.class, dtask.name);

				// A name with no stored extension point is skipped rather than treated as an
				// error.
				if (searchResult != null && searchResult.size() > 0) {
					ExtensionPointManager epm = PersistenceHelper
							.makeExtensionPointManager();
					ExtensionPoint[] ePoints = searchResult
							.toArray(new ExtensionPoint[0]);
					epm.deleteExtensionPoint(ePoints);
				}
			}
			transaction.commit();
		} catch (Exception e) {
			try {
				// The null check covers a failure in getTransaction itself, when there is no
				// transaction to roll back.
				if (transaction != null)
					transaction.rollback();
			} catch (Exception rollbackFailure) {
				// The batch's own failure is the one reported.
			}
			IOException ex = new IOException();
			ex.initCause(e);
			throw ex;
		}

		return throwableXTask;
	}

}
