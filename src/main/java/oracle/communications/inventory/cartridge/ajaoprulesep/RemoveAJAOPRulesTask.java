package oracle.communications.inventory.cartridge.ajaoprulesep;

import java.io.Serializable;

import oracle.communications.inventory.cartridge.deploy.Task;

/**
 * A persisted request to delete the extension points of the AOP rules with this name.
 */
public class RemoveAJAOPRulesTask implements Task, Serializable {

	public String name;

	public RemoveAJAOPRulesTask(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof RemoveAJAOPRulesTask)) {
			return false;
		}
		return this.name.equals(((RemoveAJAOPRulesTask) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

}
