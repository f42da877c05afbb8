/*
 * Serves entries of a zip archive, each named by a ZipFileContentID (an archive location plus an
 * entry path), as a stream, a size or an extracted temporary file. Each call rejects any other
 * kind of ID, gets a local archive file, opens it with ZipFile and closes it before returning,
 * except getContent, which leaves closing to the returned stream. Paths ending in "/" are treated
 * as directories and yield empty content without touching the archive. A static map shared by
 * every instance remembers archive files and extracted files by location, and clearCache deletes
 * all of them.
 */
package oracle.communications.inventory.cartridge;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFileContentContext
  implements ContentContext, Serializable
{
  private static final String TEMP_ZIPFILENAME = "mslvinv";
  private static final String TEMP_ZIPSUFFIX = ".jar";
  /**
   * Static cache filled only by getContentAsFile: it maps an archive location to its local file
   * and a content location to the temp file extracted for it, so both kinds are deleted by
   * clearCache.
   */
  private static Map<ContentLocation, File> fileXLocation = new HashMap<ContentLocation, File>();

  /**
   * Deletes every cached file, ignoring the delete results, then empties the map, so the next
   * getContentAsFile fetches the archive file again.
   */
  public static void clearCache()
  {
    for (Map.Entry<ContentLocation, File> entry : fileXLocation.entrySet())
    {
      File f = entry.getValue();
      f.delete();
    }

    fileXLocation.clear();
  }

  public InputStream getContent(ContentID cid)
    throws IOException
  {
    // Only a ZipFileContentID carries an archive location and an entry path; any other ID gets an
    // IOException with no message.
    if (!(cid instanceof ZipFileContentID))
      throw new IOException();
    ZipFileContentID zfcid = (ZipFileContentID)cid;
    ContentLocation archiveContent = zfcid.archiveContent;
    String path = zfcid.path;
    // A directory entry has no bytes, so an empty stream is returned without opening the archive.
    if (path.endsWith("/")) {
      return new ByteArrayInputStream(new byte[0]);
    }
    File archiveFile = archiveContent.getContentAsFile();
    // Unlike getContentAsFile, this does not consult the cache and opens the archive on every
    // call.
    ZipFile afile = new ZipFile(archiveFile);
    ZipEntry ze = afile.getEntry(path);
    // The archive is closed before throwing so a missing entry does not leave the file open.
    if (ze == null) {
      afile.close();
      throw new IOException();
    }
    // Closes the zip file together with the entry stream.
    class ZipFileClosingInputStream extends FilterInputStream
    {
      private ZipFile zf;

      public ZipFileClosingInputStream(ZipFile zf, InputStream in)
      {
        super(in);
        this.zf = zf;
      }

      public void close() throws IOException
      {
        super.close();
        this.zf.close();
      }
    }

    // The caller must close the returned stream; its close() closes the entry stream first and
    // then the ZipFile.
    return new ZipFileClosingInputStream(afile,
      afile.getInputStream(ze));
  }

  public long getSize(ContentID cid)
    throws IOException
  {
    if (!(cid instanceof ZipFileContentID))
      throw new IOException();
    ZipFileContentID zfcid = (ZipFileContentID)cid;
    ContentLocation archiveContent = zfcid.archiveContent;
    String path = zfcid.path;
    if (path.endsWith("/")) {
      return 0L;
    }
    File archiveFile = archiveContent.getContentAsFile();
    ZipFile afile = new ZipFile(archiveFile);
    ZipEntry ze = afile.getEntry(path);
    if (ze == null) {
      afile.close();
      throw new IOException();
    }
    // ZipEntry.getSize returns -1 when the archive does not record the size, and that value is
    // returned unchanged.
    long size = ze.getSize();
    afile.close();
    return size;
  }

  public File getContentAsFile(ContentID cid)
    throws IOException
  {
    if (!(cid instanceof ZipFileContentID)) {
      throw new IOException();
    }
    ZipFileContentID zfcid = (ZipFileContentID)cid;
    ContentLocation archiveContent = zfcid.archiveContent;
    String path = zfcid.path;
    if (path.endsWith("/")) {
      // A directory becomes an empty temp file, removed when the JVM exits.
      File f = Util.createTempFile("mslvinv", ".jar");
      f.deleteOnExit();
      return f;
    }
    // Reusing the cached archive file means repeated extractions from one archive fetch it only
    // once until clearCache.
    File archiveFile = fileXLocation.get(archiveContent);
    if (archiveFile == null) {
      archiveFile = archiveContent.getContentAsFile();
      fileXLocation.put(archiveContent, archiveFile);
    }
    File tempFile = Util.createTempFile("mslvinv", ".jar");
    tempFile.deleteOnExit();

    ZipFile zf = new ZipFile(archiveFile);
    OutputStream fos = null;
    try {
      ZipEntry ze = zf.getEntry(path);
      if (ze == null) throw new IOException();
      InputStream zfis = zf.getInputStream(ze);
      fos = new FileOutputStream(tempFile);
      // The entry's declared size from ze.getSize() is handed to Util.pipeData together with both
      // streams.
      Util.pipeData(zfis, fos, ze.getSize());
      zfis.close();
    } finally {
      // Closing the zip file also closes the entry stream.
      if (fos != null) {
        fos.close();
      }
      zf.close();
    }

    // The extracted file is recorded so clearCache deletes it along with the archive files.
    fileXLocation.put(new ContentLocation(new ZipFileContentContext(), cid), tempFile);
    return tempFile;
  }

  /**
   * The class has no instance fields, so every instance equals every other and all hash to 0.
   */
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof ZipFileContentContext)) return false;

    return true;
  }

  public int hashCode() {
    return 0;
  }
}
