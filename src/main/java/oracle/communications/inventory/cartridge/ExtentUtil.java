/*
 * Copies one object, chosen by oid, out of a source extent XML document into the extent document
 * for that object's class held in a ContentHolder. The source is parsed and its root's direct
 * "object" children are searched by oid. The destination path is the prefix with the extent name
 * appended to its last segment. The destination document is read from the holder or created with
 * an "extent" root. The object is then appended, replaces a matching one, or is checked for
 * equality with it. The result is serialized to a temporary file and placed back into the holder
 * at the same path.
 */
package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.communications.inventory.api.util.DOMUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ExtentUtil {
  /**
   * Copies the object with the given oid from an extent document into the extent
   * file for its class below the prefix path of the holder.
   *
   * @param extentContent the source extent document
   * @param oid the oid of the object to copy
   * @param holder the destination holder
   * @param prefixPath the destination path; the extent name is appended to its last segment
   * @param overwrite whether an existing, differing object is replaced instead of failing
   * @return A ContentLocation instance
   */  
  public static ContentLocation bundleExtensionPoint(ContentLocation extentContent, String oid, ContentHolder holder, List<String> prefixPath, boolean overwrite) throws IOException 
  {
    try {
      DocumentBuilder db = DOMUtils.getDocumentBuilderFactoryInstance().newDocumentBuilder();
      Element objectE = null;
      // The source stream is closed in the finally block even when parsing fails.
      InputStream in = extentContent.getContent();
      Document d;
      try {
        d = db.parse(in);
      } finally {
        in.close();
      }
      Element extentsE = d.getDocumentElement();
      NodeList extentNL = extentsE.getChildNodes();
      int nextentNL = extentNL.getLength();
      // Only direct children of the root element are searched, and the first "object" element
      // whose oid attribute matches wins; elements without an oid are skipped.
      for(int i = 0; i < nextentNL; i++) {
        Node extentN = extentNL.item(i);
        if (extentN.getNodeType() != Node.ELEMENT_NODE) {
          continue;
        }
        Element extentE = (Element)extentN;
        if (!extentE.getTagName().equals("object")) {
          continue;
        }
        if (!extentE.hasAttribute("oid")) {
          continue;
        }
        String doid = extentE.getAttribute("oid");
        if (doid.equals(oid)) {
          objectE = extentE;
          break;
        }
      }
      // A missing object, or one without a class attribute, fails with an IOException carrying no
      // message.
      if (objectE == null) {
        throw new IOException();
      }
      if (!objectE.hasAttribute("class")) {
        throw new IOException();
      }
      
      // Works on a copy so the caller's prefix list is not changed; prefixPath must be non-empty,
      // since its last element is read and replaced.
      List<String> path = new ArrayList<String>(prefixPath);
      String pathTail = path.get(path.size() - 1);
      String objectClassName = objectE.getAttribute("class");
      String extentName;
      // handle conversion here
      if (objectClassName.endsWith("SpecificationDAO")) {
        extentName = "com.metasolv.impl.entity.SpecificationDAO";
      } else {
        extentName = objectClassName;
      }
      // A slash is added only when the tail is non-empty and does not already end in one. For
      // example, prefix ["a.jar", "model"] with class "x.Foo" gives ["a.jar", "model/x.Foo"],
      // while a tail of "" gives "x.Foo".
      pathTail += (pathTail.equals("") || pathTail.endsWith("/")) ? "" : "/";
      pathTail += extentName;
      path.set(path.size() - 1, pathTail);

      Element dobjectE = null;
      Document dd = null;
      // A null result means no extent document exists yet at this path, so the else branch starts
      // a new one with an "extent" root.
      ContentLocation content = holder.read(path);
      if (content != null) {
        in = content.getContent();
        try {
          dd = db.parse(in);
        } finally {
          in.close();
        }
        extentsE = dd.getDocumentElement();
        extentNL = extentsE.getChildNodes();
        nextentNL = extentNL.getLength();
        // Same search as in the source document, here to find an existing object with the same oid
        // in the destination.
        for(int i = 0; i < nextentNL; i++) {
          Node extentN = extentNL.item(i);
          if (extentN.getNodeType() != Node.ELEMENT_NODE) {
            continue;
          }
          Element extentE = (Element)extentN;
          if (!extentE.getTagName().equals("object")) {
            continue;
          }
          if (!extentE.hasAttribute("oid")) {
            continue;
          }
          String doid = extentE.getAttribute("oid");
          if (doid.equals(oid)) {
            dobjectE = extentE;
            break;
          }
        }
      } else {
        dd = db.newDocument();
        extentsE = dd.createElement("extent");
        dd.appendChild(extentsE);
      }

      // The source element belongs to the source document, so it is imported (deep) before it can
      // be inserted into the destination.
      objectE = (Element)dd.importNode(objectE, true);
      objectE.normalize();
      // With an existing object, overwrite replaces it. Without overwrite, a differing object
      // fails with an IOException and an equal one is kept as it is. Both objects are normalized
      // first so split text nodes do not affect the comparison.
      if (dobjectE != null) {
        dobjectE.normalize();
        if (overwrite) {
          objectE = (Element)dd.importNode(objectE, true);
          dobjectE.getParentNode().replaceChild(objectE, dobjectE);
        }
        else if (!objectE.isEqualNode(dobjectE)) {
            throw new IOException();
        }
      }
      else {
        dd.getDocumentElement().appendChild(objectE);
      }

      // The whole destination document is serialized, even when nothing in it changed, and the
      // file is placed into the holder.
      TransformerFactory tf = TransformerFactory.newInstance();
      Transformer t = tf.newTransformer();
      // The temporary file is removed when the JVM exits, so the holder is expected to copy its
      // content during place.
      File tempFile = Util.createTempFile("mslvinv",".xml");
      tempFile.deleteOnExit();
      FileOutputStream out = new FileOutputStream(tempFile);
      t.transform(new DOMSource(dd), new StreamResult(out));
      out.close();
      
      ContentLocation location = 
        holder.place(new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(tempFile)), path);

      return location;
  
    }
    catch(ParserConfigurationException e) {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    }
    catch(SAXException e) {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    }
    catch(TransformerConfigurationException e) {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    }
    catch(TransformerException e) {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    }
  }

}
