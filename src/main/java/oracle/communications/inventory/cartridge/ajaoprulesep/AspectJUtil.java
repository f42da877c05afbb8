/*
 * Merges AspectJ aspect definitions into, and removes them from, an XML document that a content
 * holder keeps at a given path. The merge takes one concrete-aspect by name and every weaver
 * include from a source document. It copies them into the target, creating the aspectj, aspects
 * and weaver elements when they are absent. It then writes the result to a temporary file and
 * places that file back at the same path. Removal reads the target, drops every concrete-aspect
 * with the name and writes the document back the same way. Both methods turn XML, XPath and
 * transform failures into IOException carrying the original cause.
 */
package oracle.communications.inventory.cartridge.ajaoprulesep;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import oracle.communications.inventory.api.util.DOMUtils;
import oracle.communications.inventory.cartridge.ContentHolder;
import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.FileSystemContentContext;
import oracle.communications.inventory.cartridge.FileSystemContentID;
import oracle.communications.inventory.cartridge.Util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AspectJUtil
{
  /**
   * Returns the location the holder gives back for the rewritten document. With overwrite false,
   * an aspect or include already in the target must be node-equal to the source one after
   * normalizing, or an IOException is thrown; with overwrite true the target copy is replaced.
   */
  public static ContentLocation mergeAspectJXMLContents(
      ContentLocation aspectContent, final String name, ContentHolder holder,
      List<String> path, boolean overwrite)
      throws IOException
  {
    try
    {

      DocumentBuilder db =
          DOMUtils
              .getDocumentBuilderFactoryInstance().newDocumentBuilder();
      InputStream in = aspectContent.getContent();
      Document d;
      try
      {
        d = db.parse(in);
      }
      finally
      {
        in.close();
      }
      XPath xpath = XPathFactory.newInstance().newXPath();
      // values are bound as XPath variables rather than spliced into the expressions
      final String[] within = new String[1];
      xpath.setXPathVariableResolver(new XPathVariableResolver()
      {
        public Object resolveVariable(QName variable)
        {
          // Every variable other than $within resolves to the aspect name; String.valueOf turns a
          // null name into the text "null".
          return "within".equals(variable.getLocalPart()) ? within[0]
              : String.valueOf(name);
        }
      });
      NodeList aspectsNs =
          (NodeList) xpath.evaluate(
              "/aspectj/aspects/concrete-aspect[@name=$name]", d,
              XPathConstants.NODESET);
      // The source must define exactly one aspect with this name, so zero or several matches fail
      // before the target is read.
      if (aspectsNs.getLength() != 1)
      {
        throw new IOException();
      }

      Element aspectE = (Element) aspectsNs.item(0);

      ContentLocation content = holder.read(path);
      Document dd;

      // A null location means there is no target document yet, so an empty one is built and filled
      // from scratch.
      if (content != null)
      {
        in = content.getContent();
        try
        {
          dd = db.parse(in);
        }
        finally
        {
          in.close();
        }
      }
      else
      {
        dd = db.newDocument();
      }

      NodeList daspectsNs =
          (NodeList) xpath.evaluate(
              "/aspectj/aspects/concrete-aspect[@name=$name]", dd,
              XPathConstants.NODESET);

      // With no match in the target, an imported deep copy of the aspect is appended, creating the
      // aspectj and aspects elements if they are missing.
      if (daspectsNs.getLength() == 0)
      {
        Element daspectjE =
            (Element) xpath.evaluate("/aspectj", dd, XPathConstants.NODE);
        if (daspectjE == null)
        {
          daspectjE = dd.createElement("aspectj");
          dd.appendChild(daspectjE);
        }

        Element daspectsE;
        daspectsNs =
            (NodeList) xpath.evaluate("/aspectj/aspects", dd,
                XPathConstants.NODESET);
        if (daspectsNs.getLength() == 0)
        {
          daspectsE = dd.createElement("aspects");
          daspectjE.appendChild(daspectsE);
        }
        else
        {
          // When several aspects elements exist, the last one receives the new aspect.
          daspectsE = (Element) daspectsNs.item(daspectsNs.getLength() - 1);
        }
        // importNode is needed because a node owned by the source document cannot be appended into
        // the target document directly.
        Element daspectE = (Element) dd.importNode(aspectE, true);
        daspectsE.appendChild(daspectE);
      }
      else if (daspectsNs.getLength() == 1)
      {
        Element daspectE = (Element) daspectsNs.item(0);
        // Normalizing merges adjacent text nodes, so isEqualNode compares content rather than how
        // the text happens to be split.
        aspectE.normalize();
        daspectE.normalize();
        if (overwrite)
        {
          aspectE = (Element) dd.importNode(aspectE, true);
          daspectE.getParentNode().replaceChild(aspectE, daspectE);
        }
        else if (!aspectE.isEqualNode(daspectE))
        {
          throw new IOException();
        }
      }
      else
      {
        // Two or more same-named aspects in the target are treated as an error rather than
        // choosing between them.
        throw new IOException();
      }

      // Includes are matched on their within attribute; each one missing from the target is
      // appended to the last weaver element, which is created under aspectj when none exists.
      NodeList includeNs =
          (NodeList) xpath.evaluate("/aspectj/weaver/include", d,
              XPathConstants.NODESET);
      int nincludeNs = includeNs.getLength();

      for (int i = 0; i < nincludeNs; i++)
      {
        Element includeE = (Element) includeNs.item(i);
        // For example, an include whose within is "x.*" binds $within to that text, so the query
        // finds the target include with the same attribute; NODE returns only the first such
        // match.
        within[0] = includeE.getAttribute("within");
        Element dincludeE =
            (Element) xpath.evaluate("/aspectj/weaver/include[@within=$within]",
                dd, XPathConstants.NODE);
        if (dincludeE == null)
        {
          Element daspectjE =
              (Element) xpath.evaluate("/aspectj", dd, XPathConstants.NODE);
          if (daspectjE == null)
          {
            daspectjE = dd.createElement("aspectj");
            dd.appendChild(daspectjE);
          }

          NodeList dweaverNs =
              (NodeList) xpath.evaluate("/aspectj/weaver", dd,
                  XPathConstants.NODESET);
          Element dweaverE;
          if (dweaverNs.getLength() == 0)
          {
            dweaverE = dd.createElement("weaver");
            daspectjE.appendChild(dweaverE);
          }
          else
          {
            dweaverE = (Element) dweaverNs.item(dweaverNs.getLength() - 1);
          }
          dincludeE = (Element) dd.importNode(includeE, true);
          dweaverE.appendChild(dincludeE);
        }
        else
        {
          includeE.normalize();
          dincludeE.normalize();
          if (overwrite)
          {
            includeE = (Element) dd.importNode(includeE, true);
            dincludeE.getParentNode().replaceChild(includeE, dincludeE);
          }
          else if (!includeE.isEqualNode(dincludeE))
          {
            throw new IOException();
          }
        }
      }

      TransformerFactory tf = TransformerFactory.newInstance();
      Transformer t = tf.newTransformer();

      // The result is written to a temporary file that is deleted at JVM exit; the holder's place
      // call is what puts it at the path.
      File tempFile = Util.createTempFile("mslvinv", ".xml");
      tempFile.deleteOnExit();

      FileOutputStream out = new FileOutputStream(tempFile);
      try
      {
        t.transform(new DOMSource(dd), new StreamResult(out));
      }
      finally
      {
        out.close();
      }

      ContentLocation location =
          holder.place(new ContentLocation(new FileSystemContentContext(),
              new FileSystemContentID(tempFile)), path);
      return location;

    }
    catch (XPathExpressionException e)
    {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    }
    catch (ParserConfigurationException e)
    {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    }
    catch (SAXException e)
    {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    }

    catch (TransformerConfigurationException e)
    {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    }
    catch (TransformerException e)
    {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    }
  }

  /**
   * Missing content yields an empty document, so a document is still written and placed even when
   * the file was absent, and finding no matching aspect is not an error.
   */
  public static ContentLocation removeAspectJXMLContents(final String name,
      ContentHolder holder, List<String> path)
      throws IOException
  {
    try
    {
      XPath xpath = XPathFactory.newInstance().newXPath();
      // the name is bound as an XPath variable rather than spliced into the expression
      xpath.setXPathVariableResolver(new XPathVariableResolver()
      {
        public Object resolveVariable(QName variable)
        {
          return String.valueOf(name);
        }
      });
      DocumentBuilder db =
          DOMUtils
              .getDocumentBuilderFactoryInstance().newDocumentBuilder();

      ContentLocation content = holder.read(path);
      Document dd;

      if (content != null)
      {
        InputStream in = content.getContent();
        try
        {
          dd = db.parse(in);
        }
        finally
        {
          in.close();
        }
      }
      else
      {
        dd = db.newDocument();
      }

      NodeList daspectsNs =
          (NodeList) xpath.evaluate(
              "/aspectj/aspects/concrete-aspect[@name=$name]", dd,
              XPathConstants.NODESET);
      int ndaspectsNs = daspectsNs.getLength();

      // Each match is removed from whatever parent holds it, so every same-named copy goes,
      // including duplicates.
      for (int i = 0; i < ndaspectsNs; i++)
      {
        Element daspectE = (Element) daspectsNs.item(i);
        daspectE.getParentNode().removeChild(daspectE);
      }

      TransformerFactory tf = TransformerFactory.newInstance();
      Transformer t = tf.newTransformer();

      File tempFile = Util.createTempFile("mslvinv", ".xml");
      tempFile.deleteOnExit();

      FileOutputStream out = new FileOutputStream(tempFile);
      try
      {
        t.transform(new DOMSource(dd), new StreamResult(out));
      }
      finally
      {
        out.close();
      }

      ContentLocation location =
          holder.place(new ContentLocation(new FileSystemContentContext(),
              new FileSystemContentID(tempFile)), path);
      return location;

    }
    catch (XPathExpressionException e)
    {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    }
    catch (ParserConfigurationException e)
    {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    }
    catch (SAXException e)
    {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    }

    catch (TransformerConfigurationException e)
    {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    }
    catch (TransformerException e)
    {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    }
  }
}
