/*
 * Stores content under a base directory, addressing it by a list of path segments. A single
 * segment is a file under the base directory. With more segments, the first one names a directory
 * or an archive file, and the rest is delegated to a nested holder. The nested holder is a
 * FileSystemContentHolder for a directory, otherwise an Archive. Nested holders are cached per
 * file and reused. Direct file writes and deletes happen at once, while commit only forwards to
 * the cached nested holders, in no fixed order.
 */
package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileSystemContentHolder
  implements ContentHolder
{
  public File baseDir;
  /**
   * Cache of nested holders keyed by absolute File, so repeated paths reuse the holder and its
   * uncommitted changes.
   */
  private Map<File, ContentHolder> contentXFile;
  
  public FileSystemContentHolder(File baseDir)
  {
    // Made absolute so cache keys built from it compare consistently whatever the working
    // directory.
    this.baseDir = baseDir.getAbsoluteFile();
    contentXFile = new HashMap<File, ContentHolder>();
  }

  public ContentLocation place(ContentLocation content, List<String> path)
    throws IOException
  {
    if (path.size() == 1) {
      File destinationFile = new File(baseDir, path.get(0));
      // A single segment may contain separators (for example "lib/x.jar"), so missing parent
      // directories are created first.
      if (!destinationFile.getParentFile().exists()) {
        if (!destinationFile.getParentFile().mkdirs()) {
          throw new IOException(path.toString());
        }
      }
  
      ContentLocation destination = new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(destinationFile));
      // When the content already is this file, copying is skipped, because opening the
      // FileOutputStream would truncate the very file being read.
      if (destination.equals(content)) {
        return destination;
      }
  
      InputStream in = content.getContent();
      OutputStream out = null;
      try {
        out = new FileOutputStream(destinationFile);
        Util.pipeData(in, out, content.getSize());
      } finally {
        if (out != null) {
          out.close();
        }
        // The source stream is closed even when opening or writing the destination fails.
        in.close();
      }

      return destination;
    }

    File destinationFile = new File(baseDir, path.get(0));
    ContentHolder holder = getContentHolder(destinationFile);
    ContentLocation destination = holder.place(content, path.subList(1, path.size()));
    return destination;
  }

  public void remove(List<String> path)
    throws IOException
  {
    if (path.size() == 1) {
      File destinationFile = new File(baseDir, path.get(0));
      // Only a regular file is deleted; a missing path is not an error. The cached holder for that
      // file is dropped so a later access rebuilds it.
      if (destinationFile.isFile() && !destinationFile.delete()) {
        throw new IOException();
      }
      contentXFile.remove(destinationFile);
      return;
    }

    File destinationFile = new File(baseDir, path.get(0));
    ContentHolder content = contentXFile.get(destinationFile);
    // When the path is neither a directory nor a file, nothing is cached and the removal does
    // nothing.
    if (content == null) {
      if (destinationFile.isDirectory()) {
        content = new FileSystemContentHolder(destinationFile);
      }
      else if (destinationFile.isFile()) {
        content = new Archive(destinationFile);
      }
      if (content != null) {
        contentXFile.put(destinationFile, content);
      }
    }
    if (content != null) {
      content.remove(path.subList(1, path.size()));
    }
  }

  public ContentLocation read(List<String> path)
    throws IOException
  {
    if (path.size() == 1) {
      File destinationFile = new File(baseDir, path.get(0));
      // A missing file or first segment yields null instead of an exception.
      if (!destinationFile.exists()) {
        return null;
      }
      ContentLocation destination = new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(destinationFile));
      return destination;
    }

    File destinationFile = new File(baseDir, path.get(0));
    if (!destinationFile.exists()) {
      return null;
    }
    
    // Delegates to the nested holder for the remaining segments.
    ContentHolder holder = getContentHolder(destinationFile);
    ContentLocation destination = holder.read(path.subList(1, path.size()));
    return destination;
  }

  private ContentHolder getContentHolder(File file)
    throws IOException
  {
    ContentHolder content = contentXFile.get(file);
    if (content == null) {
      // Anything that is not a directory, including a path that does not exist yet, is treated as
      // an archive; place relies on this to create new archives.
      if (file.isDirectory()) {
        content = new FileSystemContentHolder(file);
      }
      else {
        content = new Archive(file);
      }
      contentXFile.put(file, content);
    }
    return content;
  }

  public void commit()
    throws IOException
  {
    // Each cached nested holder is committed; the first failure stops the loop and leaves the rest
    // uncommitted.
    for(Map.Entry<File, ContentHolder> entry : contentXFile.entrySet()) {
      ContentHolder content = entry.getValue();
      content.commit();
    }
  }
}
