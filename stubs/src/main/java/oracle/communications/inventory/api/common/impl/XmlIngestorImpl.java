/*
 * Stand-in for the inventory server's XML importer (the server is the host and is not rebuilt).
 * It imports the zip it is given: every entry but config.txt (the import settings) is an extent
 * document whose object elements it keeps in the in-memory store, reporting one line each on
 * stderr. An object whose class names an extension point is kept as an ExtensionPoint. An entry
 * that does not parse counts as failed.
 */
package oracle.communications.inventory.api.common.impl;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import oracle.communications.inventory.api.common.container.ImportInventoryContainer;
import oracle.communications.inventory.api.common.container.ImportInventoryResult;
import oracle.communications.inventory.api.entity.ExtensionPoint;
import oracle.communications.inventory.api.util.DOMUtils;
import oracle.communications.platform.persistence.PersistenceHelper;

public class XmlIngestorImpl {

    public ImportInventoryResult performImport(ImportInventoryContainer container) {
        return performImport(container, false);
    }

    public ImportInventoryResult performImport(ImportInventoryContainer container, boolean isCartridge) {
        int failed = 0;
        try {
            ZipFile zip = new ZipFile(container.getFile());
            try {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (entry.isDirectory() || entry.getName().equals("config.txt")) {
                        continue;
                    }
                    try {
                        Element extent = DOMUtils.getDocumentBuilderFactoryInstance().newDocumentBuilder()
                                .parse(zip.getInputStream(entry)).getDocumentElement();
                        importObjects(extent);
                    } catch (Exception e) {
                        System.err.println("import failed for " + entry.getName() + ": " + e);
                        failed++;
                    }
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            System.err.println("import failed for " + container.getFile() + ": " + e);
            failed++;
        }
        return new ImportInventoryResult(failed);
    }

    private void importObjects(Element extent) {
        NodeList children = extent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (!(child instanceof Element) || !((Element) child).getTagName().equals("object")) {
                continue;
            }
            Element object = (Element) child;
            Map<String, String> attributes = new HashMap<String, String>();
            NamedNodeMap nodes = object.getAttributes();
            for (int j = 0; j < nodes.getLength(); j++) {
                attributes.put(nodes.item(j).getNodeName(), nodes.item(j).getNodeValue());
            }
            String oid = object.getAttribute("oid");
            String className = object.getAttribute("class");
            PersistenceHelper.Entity entity = className.endsWith("ExtensionPoint")
                    ? new ExtensionPoint(oid, className, attributes)
                    : new PersistenceHelper.Entity(oid, className, attributes);
            PersistenceHelper.put(entity);
            System.err.println("imported " + entity);
        }
    }
}
