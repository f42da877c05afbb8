/*
 * Merges one AspectJ AOP rules extension point into the shared files of a cartridge (packaging) or
 * of a solution (assembly). Both entry points build the target paths and read the overwrite flag,
 * then bundleExtensionPoint merges the aop XML through AspectJUtil, merges the two directory text
 * files with the methods here, and hands a nested rule-set expression to the matching packager or
 * assembler. Each merge method parses the source file to find the line for the extension point's
 * name, parses the target file read from the holder, replaces or appends that line, rewrites the
 * file and places it back. The result is a new expression pointing at the placed content.
 */
package oracle.communications.inventory.cartridge.ajaoprulesep;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ContentHolder;
import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointAssembler;
import oracle.communications.inventory.cartridge.ExtensionPointAssemblerFactory;
import oracle.communications.inventory.cartridge.ExtensionPointCartridgeEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.ExtensionPointPackager;
import oracle.communications.inventory.cartridge.ExtensionPointPackagerFactory;
import oracle.communications.inventory.cartridge.ExtensionPointSolutionEnvironment;
import oracle.communications.inventory.cartridge.FileSystemContentContext;
import oracle.communications.inventory.cartridge.FileSystemContentID;
import oracle.communications.inventory.cartridge.Util;
import oracle.communications.inventory.cartridge.rulesetep.AbstractRuleSetEPExpression;

public class AspectJAOPRulesEPBundler
  implements ExtensionPointPackager, ExtensionPointAssembler
{
  public ExtensionPointExpression packageExtensionPoint(ExtensionPointExpression epe, ExtensionPointCartridgeEnvironment destination)
    throws IOException
  {
    // In a cartridge the paths are plain archive-relative names, with aop.xml at the top level.
    List ajaopXMLPath = new ArrayList();
    ajaopXMLPath.add("aop.xml");
    List ajaopEPDirectoryPath = new ArrayList();
    ajaopEPDirectoryPath.add("APP-INF/classes/data/extension-points.txt");
    List ajaopEPRuleSetDirectoryPath = new ArrayList();
    ajaopEPRuleSetDirectoryPath.add("APP-INF/classes/data/extension-point-ruleset.txt");
    // Boolean.getBoolean is true only when the system property is set to "true", ignoring case;
    // otherwise a target line that differs from the source line makes the merge throw instead of
    // replacing it.
    boolean overwrite = Boolean.getBoolean("com.metasolv.cartridge.isDevEnv");
    return bundleExtensionPoint(null, epe, destination, ajaopXMLPath, ajaopEPDirectoryPath, ajaopEPRuleSetDirectoryPath, overwrite);
  }

  public ExtensionPointExpression assembleExtensionPoint(CartridgeKey cartridgeKey, ExtensionPointExpression epe, ExtensionPointSolutionEnvironment destination)
    throws IOException
  {
    List ajaopXMLPath = new ArrayList();
    // A two-element path: the filter jar under the leader path for this cartridge key, then the
    // META-INF/aop.xml entry inside that jar.
    ajaopXMLPath.add(Util.getEPEHoldLeaderPath(cartridgeKey) + "APP-INF/lib/mslv-aop-filter.jar");
    ajaopXMLPath.add("META-INF/aop.xml");
    List ajaopEPDirectoryPath = new ArrayList();
    ajaopEPDirectoryPath.add(Util.getEPEHoldLeaderPath(cartridgeKey) + "APP-INF/classes/data/extension-points.txt");
    List ajaopEPRuleSetDirectoryPath = new ArrayList();
    ajaopEPRuleSetDirectoryPath.add(Util.getEPEHoldLeaderPath(cartridgeKey) + "APP-INF/classes/data/extension-point-ruleset.txt");
    boolean overwrite = Boolean.getBoolean("com.metasolv.cartridge.isDevEnv");
    return bundleExtensionPoint(cartridgeKey, epe, destination, ajaopXMLPath, ajaopEPDirectoryPath, ajaopEPRuleSetDirectoryPath, overwrite);
  }

  private ExtensionPointExpression bundleExtensionPoint(CartridgeKey cartridgeKey, ExtensionPointExpression epe, ContentHolder holder, List<String> ajaopXMLPath, List<String> ajaopEPDirectoryPath, List<String> ajaopEPRuleSetDirectoryPath, boolean overwrite)
    throws IOException
  {
    // Any other expression type fails here with ClassCastException.
    AbstractAspectJAOPRulesEPExpression arepe = (AbstractAspectJAOPRulesEPExpression)epe;

    AbstractAspectJAOPRulesEPExpression darepe = new AbstractAspectJAOPRulesEPExpression();

    darepe.name = arepe.name;
    darepe.AJAOPXMLContent = AspectJUtil.mergeAspectJXMLContents(arepe.AJAOPXMLContent, arepe.name, holder, ajaopXMLPath, overwrite);

    darepe.AJAOPEPDirectoryContent = mergeEPDirectoryContent(arepe.AJAOPEPDirectoryContent, arepe.name, holder, ajaopEPDirectoryPath, overwrite);

    darepe.AJAOPEPRuleSetDirectoryContent = mergeEPRuleSetDirectoryContent(arepe.AJAOPEPRuleSetDirectoryContent, arepe.name, holder, ajaopEPRuleSetDirectoryPath, overwrite);

    // The holder's type picks the route: a cartridge environment goes to the packager, a solution
    // environment to the assembler with the cartridge key; for any other holder the nested
    // expression stays null.
    if (arepe.ruleSetEPExpression != null) {
      ExtensionPointPackager packager;
      if (holder instanceof ExtensionPointCartridgeEnvironment) {
        packager = ExtensionPointPackagerFactory.getEPPackager(arepe.ruleSetEPExpression);
        darepe.ruleSetEPExpression = (AbstractRuleSetEPExpression)packager.packageExtensionPoint(arepe.ruleSetEPExpression, (ExtensionPointCartridgeEnvironment)holder);
      }
      else if (holder instanceof ExtensionPointSolutionEnvironment) {
        ExtensionPointAssembler assembler = ExtensionPointAssemblerFactory.getEPAssembler(arepe.ruleSetEPExpression);
        darepe.ruleSetEPExpression = (AbstractRuleSetEPExpression)assembler.assembleExtensionPoint(cartridgeKey, arepe.ruleSetEPExpression, (ExtensionPointSolutionEnvironment)holder);
      }
    }
    else
    {
      darepe.ruleSetEPExpression = null;
    }
    // The dependency is copied by reference and not merged.
    darepe.ruleSetEPDependency = arepe.ruleSetEPDependency;
    return darepe;
  }

  /**
   * One parsed line of the extension-point directory file; equality over all three fields decides
   * whether an existing target line conflicts with the source line.
   */
  private static class DirectoryEntry
  {
    public String name;
    public String description;
    public String signature;

    public boolean equals(Object o)
    {
      if (this == o) return true;
      if (!(o instanceof DirectoryEntry)) return false;

      DirectoryEntry that = (DirectoryEntry)o;

      if (!this.name.equals(that.name)) return false;
      if (!this.description.equals(that.description)) return false;
      if (!this.signature.equals(that.signature)) return false;
      return true;
    }

    public int hashCode()
    {
      return this.name.hashCode() ^
        this.description.hashCode() ^
        this.signature.hashCode();
    }
  }

  // Lines have the form name#description#signature.
  public static ContentLocation mergeEPDirectoryContent(ContentLocation epDirectoryContent, String name, ContentHolder holder, List<String> path, boolean overwrite)
    throws IOException
  {
    // entries gathers every source line, but only entry is used: the last line whose name equals
    // the given name, so with duplicates the last one wins.
    List<DirectoryEntry> entries = new ArrayList();
    DirectoryEntry entry = null;

    BufferedReader in = new BufferedReader(new InputStreamReader(epDirectoryContent.getContent()));
    String line;
    try {
      while ((line = in.readLine()) != null) {
        if (line.trim().equals("")) {
          continue;
        }
        DirectoryEntry dentry = new DirectoryEntry();

        // name is the text before the first '#', signature the text after the last, and
        // description everything between. Example: "a#b#c#d" gives name "a", description "b#c",
        // signature "d". A line needs two '#'; with one, x equals y and IOException is thrown.
        int x = line.indexOf('#');
        if (x == -1) throw new IOException();
        dentry.name = line.substring(0, x);
        int y = line.lastIndexOf('#');
        if (y == x) throw new IOException();
        dentry.description = line.substring(x + 1, y);
        dentry.signature = line.substring(y + 1);
        entries.add(dentry);

        if (dentry.name.equals(name)) {
          entry = dentry;
        }
      }
    } finally {
      in.close();
    }

    // The source file must contain a line for this extension point's name.
    if (entry == null) {
      throw new IOException();
    }

    List<DirectoryEntry> dentries = new ArrayList();
    DirectoryEntry dentry = null;

    // When the holder has no file at this path, a new temp file is created and will contain only
    // this entry.
    ContentLocation content = holder.read(path);
    File contentFile;
    if (content != null) {
      contentFile = content.getContentAsFile();

      in = new BufferedReader(new InputStreamReader(new FileInputStream(contentFile)));
      while ((line = in.readLine()) != null) {
        if (line.trim().equals("")) {
          continue;
        }
        DirectoryEntry ddentry = new DirectoryEntry();

        int x = line.indexOf('#');
        if (x == -1) throw new IOException();
        ddentry.name = line.substring(0, x);
        int y = line.lastIndexOf('#');
        if (y == x) throw new IOException();
        ddentry.description = line.substring(x + 1, y);
        ddentry.signature = line.substring(y + 1);
        dentries.add(ddentry);

        if (ddentry.name.equals(name)) {
          dentry = ddentry;
        }
      }
      in.close();
    }
    else {
      contentFile = File.createTempFile("mslvinv", ".txt");
    }

    // If the target already names this extension point: without overwrite an identical line
    // returns the existing content untouched and a differing one throws; with overwrite it is
    // replaced at its old position. If the name is absent, the entry is appended at the end.
    if (dentry != null) {
      if (!overwrite) {
        if (!dentry.equals(entry)) throw new IOException();
        return content;
      }
      int dentryI = dentries.indexOf(dentry);
      dentries.set(dentryI, entry);
    } else {
      dentries.add(entry);
    }
    // Rewrites the whole file, the local file of the existing content or the new temp file, with
    // every line in order and the platform line separator; reading and writing both use the
    // platform default charset.
    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(contentFile)));
    for (DirectoryEntry ddentry : dentries) {
      out.write(ddentry.name + "#" + 
        ddentry.description + "#" + 
        ddentry.signature + 
        System.getProperty("line.separator"));
    }
    out.close();

    ContentLocation location = new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(contentFile));

    // The location returned by place, not the temp location, is what callers receive.
    location = holder.place(location, path);

    return location;
  }

  /**
   * One parsed line of the rule-set directory file; all four fields take part in equality.
   */
  private static class RuleSetDirectoryEntry
  {
    public String name;
    public String rule;
    public String edge;
    public String numb;

    public boolean equals(Object o)
    {
      if (this == o) return true;
      if (!(o instanceof RuleSetDirectoryEntry)) return false;

      RuleSetDirectoryEntry that = (RuleSetDirectoryEntry)o;

      if (!this.name.equals(that.name)) return false;
      if (!this.rule.equals(that.rule)) return false;
      if (!this.edge.equals(that.edge)) return false;
      if (!this.numb.equals(that.numb)) return false;
      return true;
    }

    public int hashCode()
    {
      return this.name.hashCode() ^
        this.rule.hashCode() ^
        this.edge.hashCode() ^
        this.numb.hashCode();
    }
  }

  // Lines have the form name,rule,edge,numb.
  public static ContentLocation mergeEPRuleSetDirectoryContent(ContentLocation epRuleSetDirectoryContent, String name, ContentHolder holder, List<String> path, boolean overwrite)
    throws IOException
  {
    // Parsing splits on the first three commas, and numb takes the rest including further commas:
    // "a,b,c,d,e" gives name "a", rule "b", edge "c", numb "d,e"; fewer than three commas throws
    // IOException.
    List<RuleSetDirectoryEntry> entries = new ArrayList();
    RuleSetDirectoryEntry entry = null;

    BufferedReader in = new BufferedReader(new InputStreamReader(epRuleSetDirectoryContent.getContent()));
    String line;
    while ((line = in.readLine()) != null) {
      if (line.trim().equals("")) {
        continue;
      }
      RuleSetDirectoryEntry dentry = new RuleSetDirectoryEntry();

      int x = line.indexOf(',');
      if (x == -1) throw new IOException();
      dentry.name = line.substring(0, x);
      int y = line.indexOf(',', x + 1);
      if (y == -1) throw new IOException();
      dentry.rule = line.substring(x + 1, y);
      int z = line.indexOf(',', y + 1);
      if (z == -1) throw new IOException();
      dentry.edge = line.substring(y + 1, z);
      dentry.numb = line.substring(z + 1);
      entries.add(dentry);

      // As in the directory merge, the last source line with a matching name is the one merged.
      if (dentry.name.equals(name)) {
        entry = dentry;
      }
    }
    in.close();

    if (entry == null) {
      throw new IOException();
    }

    List<RuleSetDirectoryEntry> dentries = new ArrayList();
    RuleSetDirectoryEntry dentry = null;

    ContentLocation content = holder.read(path);
    File contentFile;
    if (content != null) {
      contentFile = content.getContentAsFile();

      in = new BufferedReader(new InputStreamReader(new FileInputStream(contentFile)));
      while ((line = in.readLine()) != null) {
        if (line.trim().equals("")) {
          continue;
        }
        RuleSetDirectoryEntry ddentry = new RuleSetDirectoryEntry();

        int x = line.indexOf(',');
        if (x == -1) throw new IOException();
        ddentry.name = line.substring(0, x);
        int y = line.indexOf(',', x + 1);
        if (y == -1) throw new IOException();
        ddentry.rule = line.substring(x + 1, y);
        int z = line.indexOf(',', y + 1);
        if (z == -1) throw new IOException();
        ddentry.edge = line.substring(y + 1, z);
        ddentry.numb = line.substring(z + 1);
        dentries.add(ddentry);

        // A target line matches only when all four fields equal the source entry, not just the
        // name; a line with the same name but other fields stays, and the source entry is appended
        // beside it. Without overwrite a match is therefore always equal, so the existing content
        // is returned unchanged.
        if (ddentry.equals(entry)) {
          dentry = ddentry;
        }
      }
      in.close();
    }
    else {
      contentFile = File.createTempFile("mslvinv", ".txt");
    }

    if (dentry != null) {
      if (!overwrite) {
        if (!dentry.equals(entry)) throw new IOException();
        return content;
      }
      int dentryI = dentries.indexOf(dentry);
      dentries.set(dentryI, entry);
    } else {
      dentries.add(entry);
    }
    // The whole file is rewritten with comma-joined fields and the platform line separator.
    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(contentFile)));
    for (RuleSetDirectoryEntry ddentry : dentries) {
      out.write(ddentry.name + "," + 
        ddentry.rule + "," + 
        ddentry.edge + "," + 
        ddentry.numb + 
        System.getProperty("line.separator"));
    }
    out.close();

    ContentLocation location = new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(contentFile));

    location = holder.place(location, path);

    return location;
  }
}
