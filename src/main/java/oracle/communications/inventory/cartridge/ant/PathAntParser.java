/*
 * Collects the text of nested segment elements, in document order, into the list that
 * ContentSourceEPEAntParser adopts as its path.
 */
package oracle.communications.inventory.cartridge.ant;

import java.util.ArrayList;
import java.util.List;

public class PathAntParser {
    public List<String> path = new ArrayList<String>();

    public SegmentAntParser createSegment() {
        return new SegmentAntParser();
    }
    
    public void addConfiguredSegment(SegmentAntParser parser) {
        path.add(parser.text);
    }
    
    public static class SegmentAntParser {
        public String text;

        public void addText(String text) {
            // Each call replaces the field, so only the last text passed is kept.
            this.text = text;
        }
    }
}
