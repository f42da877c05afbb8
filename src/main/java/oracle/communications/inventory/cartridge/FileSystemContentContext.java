/*
 * Resolves FileSystemContentID values to files on the local disk. Content is opened as a
 * FileInputStream, size comes from File.length, and the File itself can be handed out. Ids of any
 * other kind are rejected with an IOException.
 */
package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class FileSystemContentContext 
  implements ContentContext, Serializable
{
  
  public FileSystemContentContext()
  {
    super();
  }

  public InputStream getContent(ContentID cid)
    throws IOException
  {
    // Only FileSystemContentID is understood; the same check guards getSize and getContentAsFile.
    if (!(cid instanceof FileSystemContentID)) {
      throw new IOException();    
    }

    File file = ((FileSystemContentID)cid).file;
    return new FileInputStream(file);
  }

  public long getSize(ContentID cid) throws IOException {
    if (!(cid instanceof FileSystemContentID)) {
      throw new IOException();
    }

    File file = ((FileSystemContentID)cid).file;
    // File.length returns 0 for a missing file instead of failing.
    return file.length();
  }

  public File getContentAsFile(ContentID cid)
    throws IOException
  {
    if (!(cid instanceof FileSystemContentID)) {
      throw new IOException();    
    }

    File file = ((FileSystemContentID)cid).file;
    return file;
  }
  
  /**
   * The class has no state, so every instance equals every other.
   */
  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    if (!(o instanceof FileSystemContentContext)) {
      return false;
    }
    return true;
  }
  
  public int hashCode()
  {
    // A constant hash keeps hashCode consistent with an equals that makes all instances equal.
    return 0;
  }
}
