package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A FastArchive collects place and remove operations in memory and writes them into
 * the archive in a single pass on commit, copying the archive into a temporary archive
 * that then replaces it.  A 9 MByte copy buffer is held while the commit runs.
 * <p/>
 * Pending changes are kept as a tree of containers (nested archives) and leaves
 * (entries to write or remove).
 */
public class FastArchive
  implements ContentHolder
{
  private File archiveFile;
  /**
   * Pending changes, keyed by entry name at each archive level; nothing reaches disk until commit.
   */
  private Container contentXPath;
  /**
   * Opened on the first read that no pending change answers.
   */
  private Archive shadowArchive;
  /**
   * Non-null only while commit runs; pipeData depends on it.
   */
  private byte[] buffer;

  public FastArchive(File archiveFile)
  {
    this.archiveFile = archiveFile;
    this.contentXPath = new Container();
    this.shadowArchive = null;
  }
  
  /**
   * The path must not be empty. Intermediate segments become containers, replacing any pending
   * leaf there, and the last segment replaces any earlier pending change. The content is read only
   * at commit, so its source must still exist then.
   */
  public ContentLocation place(ContentLocation content, List<String> path)
  {
    Container current = contentXPath;
    for(String segment : path.subList(0, path.size() - 1)) {
      Object o = current.get(segment);
      if (!(o instanceof Container)) {
        o = new Container();
        current.put(segment, o);
      }
      current = (Container)o;
    }
    current.put(path.get(path.size() - 1), new Leaf(content, false));
    return content;
  }

  public ContentLocation read(List<String> path)
    throws IOException
  {
    Container current = contentXPath;
    for(String segment : path.subList(0, path.size() - 1)) {
      Object o =  current.get(segment);
      if (!(o instanceof Container)) {
        current = null;
        break;
      }
      current = (Container)o;
    }
    if (current != null) {
      // A pending removal is a Leaf with no location, so reading a removed path returns null.
      Object o = current.get(path.get(path.size() - 1));
      if (o instanceof Leaf) {
        return ((Leaf)o).contentLocation;
      }
    }

    if (shadowArchive == null) {
      shadowArchive = new Archive(archiveFile);
    }
    return shadowArchive.read(path);
   }

  /**
   * Only records the removal; the archive is untouched until commit.
   */
  public void remove(List<String> path)
  {
    Container current = contentXPath;
    for(String segment : path.subList(0, path.size() - 1)) {
      Object o =  current.get(segment);
      if (!(o instanceof Container)) {
        o = new Container();
        current.put(segment, o);
      }
      current = (Container)o;
    }
    current.put(path.get(path.size() - 1), new Leaf(null, true));
  }

  public void commit()
    throws IOException
  {
    // Only a commit with no pending change at all returns here; removals alone rewrite the
    // archive without their entries.
    if (contentXPath.entrySet().isEmpty()) {
      return;
    }
    ZipInputStream in = null;
    ZipOutputStream out = null;
    File outFile = null;
    try {
      in = new ZipInputStream(new FileInputStream(archiveFile));
      // The temp archive is created beside the original so the rename stays on the same file
      // system.
      outFile = File.createTempFile("orcl", ".zip", archiveFile.getAbsoluteFile().getParentFile());
      out = new ZipOutputStream(new FileOutputStream(outFile));

      // 9 * 1024 * 1024 = 9,437,184 bytes are shared by every copy during this commit.
      buffer = new byte[9 * 1024 * 1024];
      commit(in, out, contentXPath);

      buffer = null;
      System.gc();
      in.close();
      in = null;
      out.close();
      out = null;

      // The original is deleted before the rename because File.renameTo may fail when the target
      // exists.
      if (!archiveFile.delete()) {
        throw new IOException();
      }
      if (!outFile.renameTo(archiveFile)) {
        // The original is gone, so the new archive is kept under its temporary name.
        throw new IOException(outFile.getPath());
      }
      // Pending changes are cleared only after the archive has been replaced.
      contentXPath.clear();
    }
    finally {
      // On any failure, this releases the buffer, closes both streams and deletes the leftover
      // temp archive, unless the original archive was already deleted.
      if (buffer != null) {
        buffer = null;
        System.gc();
      }
      if (in != null) {
        in.close();
      }
      if (out != null) {
        out.close();
      }
      if (outFile != null && outFile.isFile() && archiveFile.exists()) {
        outFile.delete();
      }
    }
  }

  /**
   * Copies the entries of the input archive to the output archive, replacing or dropping
   * those with pending changes and recursing into nested archives, then writes the pending
   * entries that were not found in the input archive.
   *
   * @param in the archive being read, or null when there is none
   * @param out the archive being written
   * @param contentXPath the pending changes for this level
   * @throws IOException
   */
  private void commit(ZipInputStream in, ZipOutputStream out, Container contentXPath)
    throws IOException
  {
    // Names already written at this level. The first occurrence wins, and later duplicates are
    // skipped.
    Set<String> done = new HashSet<String>();

    ZipEntry entry;
    // in is null when building a nested archive that has no existing counterpart.
    while ((in != null) && ((entry = in.getNextEntry()) != null)) {
      // Directory entries are not carried into the new archive.
      if (entry.isDirectory()) {
        continue;
      }

      String path = entry.getName();
      // Keys are whole entry names within this archive, for example "lib/x.jar" as a single
      // segment.
      Object o = contentXPath.get(path);
      if (o == null) {
        if (done.contains(path)) {
          continue;
        }
        done.add(path);

        // Only the entry name is carried over; other entry metadata is not copied.
        out.putNextEntry(new ZipEntry(path));
        pipeData(in, out);
        continue;
      }
      if (o instanceof Leaf) {
        Leaf leaf = (Leaf)o;
        // Marks the leaf as handled so the pickup loop below does not write it a second time.
        leaf.isDone = true;
        if (leaf.isRemove) {
          continue;
        }
        else if (done.contains(path)) {
          continue;
        }
        done.add(path);

        out.putNextEntry(new ZipEntry(path));
        pipeData(leaf.contentLocation, out);
        continue;
      }

      if (o instanceof Container) {
        Container container = (Container)o;
        container.isDone = true;
        if (done.contains(path)) {
          continue;
        }
        done.add(path);

        // An existing nested archive is rewritten even when its pending changes are only
        // removals.
        out.putNextEntry(new ZipEntry(path));
        // The nested entry is itself an archive, read and written through wrappers around the
        // outer streams.
        ZipInputStream nestedIn = new ZipInputStream(in);
        ZipOutputStream nestedOut = new ZipOutputStream(out);

        commit(nestedIn, nestedOut, container);
        // finish, not close, ends the nested archive while the outer stream stays open.
        nestedOut.finish();
      }
    }

    // pickup remaining files
    for(Map.Entry<String, Object> mapEntry : contentXPath.entrySet()) {
      String path = mapEntry.getKey();
      Object o = mapEntry.getValue();
      if (o instanceof Container) {
        Container container = (Container)o;
        if (container.isDone) {
          continue;
        }
  
        container.isDone = true;
        if (done.contains(path)) {
          continue;
        }
  
        done.add(path);
        // A new nested archive holding only removals is not created.
        if (!container.hasContent()) {
          continue;
        }
  
        out.putNextEntry(new ZipEntry(path));
        ZipOutputStream nestedOut = new ZipOutputStream(out);
        commit(null, nestedOut, container);
        nestedOut.finish();
      }
      else if (o instanceof Leaf) {
        Leaf leaf = (Leaf)o;
        if (leaf.isDone) {
          continue;
        }
        leaf.isDone = true;
        if (leaf.isRemove) {
          continue;
        }
        else if (done.contains(path)) {
          continue;
        }
        done.add(path);

        out.putNextEntry(new ZipEntry(path));
        pipeData(leaf.contentLocation, out);
      }
    }
  }

  /**
   * Copies the stream using the shared buffer created by commit.
   *
   * @param in
   * @param out
   */
  private void pipeData(InputStream in, OutputStream out)
    throws IOException
  {
    int bytesRead;
    // Callable only during commit, since buffer is null at all other times.
    while ((bytesRead = in.read(buffer)) != -1) {
      out.write(buffer, 0, bytesRead);
    }
  }

  /**
   * Copies the content at the location with the shared buffer, and closes its stream.
   */
  private void pipeData(ContentLocation content, OutputStream out)
    throws IOException
  {
    InputStream in = content.getContent();
    try {
      pipeData(in, out);
    }
    finally {
      in.close();
    }
  }

  /**
   * A removal has a null location. isDone is set once commit has handled the leaf.
   */
  private static class Leaf
  {
    public ContentLocation contentLocation;
    public boolean isRemove;
    public boolean isDone;
    
    public Leaf(ContentLocation contentLocation, boolean isRemove)
    {
      this.contentLocation = contentLocation;
      this.isRemove = isRemove;
      this.isDone = false;
    }
  }
  
  /**
   * Values are either Leaf or Container objects.
   */
  private static class Container
  {
    private Map<String, Object> contentXPath;
    private boolean isDone;
    
    public Container()
    {
      contentXPath = new HashMap<String, Object>();
      isDone = false;
    }
    
    public Object get(String path)
    {
      return contentXPath.get(path);
    }
    
    public void put(String path, Object content)
    {
      contentXPath.put(path, content);
    }
    
    /**
     * True if any placement exists at any depth; removals alone give false.
     */
    public boolean hasContent()
    {
      for(Object content : contentXPath.values()) {
        if (content instanceof Leaf) {
          Leaf leaf = (Leaf)content;
          if (!leaf.isRemove) {
            return true;
          }
        }
        else if (content instanceof Container) {
          Container container = (Container)content;
          if (container.hasContent()) {
            return true;
          }
        }
      }
      return false;
    }
    
    public void clear()
    {
      contentXPath.clear();
    }
    
    public Set<Map.Entry<String, Object>> entrySet()
    {
      return contentXPath.entrySet();
    }
  }
}
