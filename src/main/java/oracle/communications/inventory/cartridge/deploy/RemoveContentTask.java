/*
 * Describes one removal as a path, given as a list of segments, plus a realm string, and compares
 * by value. Equal path and realm give equal tasks with equal hash codes.
 */
package oracle.communications.inventory.cartridge.deploy;

import java.io.Serializable;
import java.util.List;

public class RemoveContentTask implements Task, Serializable {

	public List<String> path;
	public String realm;

	public RemoveContentTask(List<String> path, String realm) {
		this.path = path;
		this.realm = realm;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof RemoveContentTask)) {
			return false;
		}
		RemoveContentTask that = (RemoveContentTask) o;
		if (!this.path.equals(that.path)) {
			return false;
		}
		if (!this.realm.equals(that.realm)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Combines both hashes with XOR, which keeps hashCode consistent with equals on path and
		// realm.
		return path.hashCode() ^ realm.hashCode();
	}

}
