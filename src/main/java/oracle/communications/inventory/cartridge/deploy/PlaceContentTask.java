package oracle.communications.inventory.cartridge.deploy;

import java.io.Serializable;
import java.util.List;

import oracle.communications.inventory.cartridge.ContentLocation;

/**
 * A persisted placement request: the content to place at the path in the realm. Equality and hash
 * use all three fields, so none may be null when a task is compared or hashed.
 */
public class PlaceContentTask implements Task, Serializable {

	public ContentLocation content;
	public List<String> path;
	public String realm;

	public PlaceContentTask(ContentLocation content, List<String> path, String realm) {
		this.content = content;
		this.path = path;
		this.realm = realm;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof PlaceContentTask)) {
			return false;
		}
		PlaceContentTask that = (PlaceContentTask) o;
		if (!this.content.equals(that.content)) {
			return false;
		}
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
		return content.hashCode() ^ path.hashCode() ^ realm.hashCode();
	}

}
