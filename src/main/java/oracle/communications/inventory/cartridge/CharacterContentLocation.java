/*
 * Pairs a content location with a character encoding name, and includes that encoding in equality
 * and hashing, so two locations are equal only when the inherited state and the encoding both
 * match.
 */
package oracle.communications.inventory.cartridge;

public class CharacterContentLocation extends ContentLocation {

	public String encoding;
	
	public CharacterContentLocation(ContentContext context, ContentID id,
			String encoding) {
		super(context, id);
		this.encoding = encoding;
	}
	
	public boolean equals(Object o) {
		if(this == o)
			return true;
		if (!(o instanceof CharacterContentLocation))
			return false;
		CharacterContentLocation that = (CharacterContentLocation) o;
		if(!super.equals(that))
			return false;
		// A null encoding matches only another null encoding.
		if(encoding == null) {
			if(that.encoding != null)
				return false;
		} else {
			if(!encoding.equals(that.encoding))
				return false;
		}
		return true;
	}
	
	public int hashCode() {
		// A null encoding XORs in 0 and leaves the inherited hash as it is, which keeps hashCode
		// consistent with equals.
		return super.hashCode() ^ (encoding == null ? 0 : encoding.hashCode());
	}
}
