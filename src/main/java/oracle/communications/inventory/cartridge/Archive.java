package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;

/**
 * An archive which is effectively a file folder structure represented as zip file.
 */
public class Archive implements ContentHolder {

    /**
     * The debug flag is read once when each instance is created, so later changes to the log level
     * do not affect that instance.
     */
    private static Log log = LogFactory.getLog(Archive.class);
	private final boolean debugEnabled = log.isDebugEnabled();

    public File arFile;
    protected ContainerNode contentRoot;
  	private boolean _isDirty;

    /**
     * Create a new archive.
     * @param arFile The file for the archive.
     * @throws java.io.IOException if there is an IO exception.
     */
	public Archive(File arFile) throws IOException {
		if (debugEnabled) {
			log.debug("", new Object[] { "Archive -->constructor start()" });
		}
        // Stored as absolute so that getParentFile() in commit has a parent even when the archive
        // was given as a bare file name, and so that the root location and the loaded entries name
        // the same file.
        this.arFile = arFile.getAbsoluteFile();
        contentRoot = new ContainerNode(new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(this.arFile)));
        // A missing file gives an empty archive; nothing is written until commit.
        if (arFile.exists()) {
            load(this.arFile, contentRoot);
        }
        // Loading an existing file is not a change, so committing an archive that was only read
        // writes nothing.
        _isDirty = false;
		if (debugEnabled) {
			log.debug("", new Object[] { "Archive -->constructor end()" });
		}

    }

    private void load(File arFile, ContainerNode cnode) throws IOException {
		if (debugEnabled) {
			log.debug("", new Object[] { "Archive -->load start()" });
		}
        load(new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(arFile)), cnode);
		if (debugEnabled) {
			log.debug("", new Object[] { "Archive -->load end()" });
		}
    }

    /**
     * Indexes only the top-level entries of a zip, each as a leaf pointing back into the zip by
     * entry name. Nested zips are expanded only when a path goes into them. If two entries share a
     * name, the later one replaces the earlier.
     */
    private void load(ContentLocation location, ContainerNode cnode) throws IOException {
        ZipInputStream in = new ZipInputStream(location.getContent());
        try {
            ZipEntry ze;
            while ((ze = in.getNextEntry()) != null) {
                ContentLocation entryLocation = new ContentLocation(new ZipFileContentContext(), new ZipFileContentID(location, ze.getName()));
                cnode.nodeXPath.put(ze.getName(), new ContentNode(entryLocation));
            }
        } finally {
            in.close();
        }
    }

    /**
     * Reads a content from the archive
     * @param path a list of string representing a path
     * @return the content location, or null if there is no content at the path
     * @throws IOException thrown when an entity cannot be read
     */
    public ContentLocation read(List<String> path) throws IOException {
		if (debugEnabled) {
			log.debug("", new Object[] { "Archive -->read start()" });
		}
        ContentNode cnode = contentRoot;
        // An empty path returns the root's own location.
        for (String seg : path) {

            ContainerNode containerNode;
            // A leaf reached before the last segment is treated as a nested zip and its entries
            // are loaded. The expanded node is not stored in the tree, so every read that passes
            // through it loads it again.
            if (!(cnode instanceof ContainerNode)) {
                containerNode = new ContainerNode(cnode.location);
                load(cnode.location, containerNode);
                cnode = containerNode;
            } else {
                containerNode = (ContainerNode) cnode;
            }
            cnode = containerNode.nodeXPath.get(seg);
            if (cnode == null) {
                return null;
            }
        }
        return cnode.location;
    }

    /**
     * Place the data at the path location.
     * @param content Content location of the source
     * @param path A list of string representing a path
     * @return the location of the placed content within the archive
     * @throws IOException thrown when an entity cannot be read
     */
    public ContentLocation place(ContentLocation content, List<String> path) throws IOException {
		if (debugEnabled) {
			log.debug("", new Object[] { "Archive -->place start()" });
		}
        // The archive is marked dirty before the walk, so even a call that throws part way makes
        // commit rewrite the file.
        _isDirty = true;
        ContainerNode containerNode = contentRoot;
        // Every segment but the last is a container. The path must not be empty, because
        // path.get(path.size() - 1) needs at least one element.
        for (int i = 0; i < path.size() - 1; i++) {
            String seg = path.get(i);
            ContentNode node = containerNode.nodeXPath.get(seg);

            // Missing intermediate segments are created as new empty containers.
            if (node == null) {
                node = new ContainerNode(new ContentLocation(new ZipFileContentContext(), new ZipFileContentID(containerNode.location, seg)));
                containerNode.nodeXPath.put(seg, node);
                containerNode = (ContainerNode)node;
            } else if (node instanceof ContainerNode) {
                containerNode = (ContainerNode) node;
            } else {
                // A leaf in the middle of the path is replaced by a container loaded from its zip
                // content. It is stored back so that later calls reuse the expanded node.
                ContainerNode old = containerNode;
                containerNode = new ContainerNode(new ContentLocation(new ZipFileContentContext(), new ZipFileContentID(containerNode.location, seg)));
                load(node.location, containerNode);
                old.nodeXPath.put(seg, containerNode);
            }
        }
        // The returned location addresses the entry inside the archive. The stored node keeps the
        // source location, so commit copies the bytes from the source.
        ContentLocation location = new ContentLocation(new ZipFileContentContext(), new ZipFileContentID(containerNode.location, path.get(path.size() - 1)));
        containerNode.nodeXPath.put(path.get(path.size() - 1), new ContentNode(content));
		if (debugEnabled) {
			log.debug("", new Object[] { "Archive -->place end()" });
		}
        return location;
    }

    /**
     * Remove the element specified by path.
     * @param path a list of string representing a path
     * @throws IOException thrown when an entity cannot be read
     */
    public void remove(List<String> path) throws IOException {
		if (debugEnabled) {
			log.debug("", new Object[] { "Archive -->remove start()" });
		}
        ContainerNode containerNode = contentRoot;
        for (int i = 0; i < path.size() - 1; i++) {
            String seg = path.get(i);
            ContentNode node = containerNode.nodeXPath.get(seg);

            // If a parent segment does not exist there is nothing to remove, and the archive stays
            // clean.
            if (node == null) {
                return;
            } else if (node instanceof ContainerNode) {
                containerNode = (ContainerNode) node;
            } else {
                // Expanding a nested zip here changes the tree even if the final removal finds
                // nothing; only a real removal marks the archive dirty.
                ContainerNode old = containerNode;
                containerNode = new ContainerNode(new ContentLocation(new ZipFileContentContext(), new ZipFileContentID(containerNode.location, seg)));
                load(node.location, containerNode);
                old.nodeXPath.put(seg, containerNode);
            }
        }
        ContentNode node = containerNode.nodeXPath.remove(path.get(path.size() - 1));
        if (node != null) {
            _isDirty = true;
        }
		if (debugEnabled) {
			log.debug("", new Object[] { "Archive -->remove end()" });
		}
    }

    /**
     * Commit changes to the file system.
     * @throws IOException thrown when an entity cannot be read or written
     */ public void commit() throws IOException {
		if (debugEnabled) {
			log.debug("", new Object[] { "Archive -->commit start()" });
		}
         // Cleared when restoring the backup fails, so the finally block keeps the backup, which
         // is then the only copy of the old archive.
         boolean rename_Status = true;
        if (!_isDirty) {
            return;
        }
        File tempFile = null;
        ZipOutputStream zf = null;
        File backupFile =null;
        if(arFile.exists())
        {
            // The backup and temp files sit in the archive's own directory, which keeps each
            // renameTo within one file system.
            backupFile=Util.createTempFile("inventoryBackUp",".ear", arFile.getParentFile());
        }
        try {
            // create the parent of the archive file, if it doesn't exist
            if (!arFile.getParentFile().exists()) {
                if (!arFile.getParentFile().mkdirs()) {
                    throw new IOException();
                }
            }
            //write the contents to a temp file and then move it over the archive
             tempFile = Util.createTempFile("mslvinv",".jar",arFile.getParentFile());
            FileOutputStream out = new FileOutputStream(tempFile);
            zf = new ZipOutputStream(out);
            // A null path writes the root's children straight into the outer zip rather than as a
            // nested entry.
            commit(zf, null, contentRoot);
            zf.close();
            out.flush();
            out.close();
        //back up the existing archive before replacing it
        if (arFile.exists()) {
            // The original is deleted only after a successful copy to the backup.
            boolean copied=Util.copyBackupFile(arFile, backupFile);
            if (copied && !arFile.delete()) {
                    throw new IOException(arFile.toString());
             }
        }
        try
        {
            //move the temp file over the archive
            if (!tempFile.renameTo(arFile)) {
             throw new IOException();
            }
        }
      catch(IOException e)
      {
         IOException exIo=e;
          //if the move failed, restore the original archive from the backup
          if(backupFile!=null && arFile!=null && !arFile.exists())
          {
            boolean  rename_ear_status=backupFile.renameTo(arFile);
              if(!rename_ear_status)
              { rename_Status=false;
                // The backup is kept so that it can be renamed by hand, as the message says.
                Util.retainTempFile(backupFile);
                exIo=new IOException("Catridge install failed, Manually rename "+backupFile+" as inventory.ear");

              }
              else
              {
                  exIo=new IOException("Catridge install failed, restored original inventory.ear");
              }

          }
          throw exIo;
        }
        } finally {
            // An exception thrown from this block replaces any exception already leaving the try
            // block.
            IOException ex = null;
            if (zf != null) {
                try {
                    // After a normal close this second close has no effect. It matters when an
                    // earlier step failed.
                    zf.close();
                } catch (IOException e) {
                    ex = e;
                }
            }
            // After a successful rename the temp file no longer exists, so it is only deleted here
            // when a step failed.
            if (tempFile!=null && tempFile.exists() && !tempFile.delete()) {
                ex = new IOException("cannot delete " + tempFile);
            }
            if(backupFile!=null &&backupFile.exists() && rename_Status && !backupFile.delete())
        {
            ex = new IOException("cannot delete " + backupFile);
        }
            if (ex != null) {
                throw ex;
            }
        }
		if (debugEnabled) {
			log.debug("", new Object[] { "Archive -->commit end()" });
		}
    }

    /**
     * Writes a node recursively. Each container below the root becomes one entry whose data is
     * itself a zip. finish() ends that nested zip without closing the outer stream. A leaf needs a
     * path, so a leaf cannot be the root.
     */
    private void commit(ZipOutputStream out, String path, ContentNode node) throws IOException {
        if (node instanceof ContainerNode) {
            ZipOutputStream combinedStream;
            if (path != null) {
                ZipEntry ze = new ZipEntry(path);
                out.putNextEntry(ze);
                combinedStream = new ZipOutputStream(out);
            } else {
                combinedStream = out;
            }
            // HashMap order decides the entry order in the written zip; it is not the insertion
            // order.
            for (Map.Entry<String, ContentNode> entry : ((ContainerNode) node).nodeXPath.entrySet()) {
                String entryPath = entry.getKey();
                ContentNode childNode = entry.getValue();
                commit(combinedStream, entryPath, childNode);
            }
            combinedStream.finish();
        } else {
            if (path == null) {
                throw new IOException();
            }
            ZipEntry ze = new ZipEntry(path);
            out.putNextEntry(ze);
            InputStream in = node.location.getContent();
            try {
                Util.pipeData(in, out, node.location.getSize());
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }

    /**
     * A leaf whose location is where its bytes are read from at commit time.
     */
    private static class ContentNode {
        public ContentLocation location;

        public ContentNode(ContentLocation location) {
            this.location = location;
        }

        public String toString() {
            return "[" + location + "]";
        }
    }

    /**
     * A container whose children are keyed by a single path segment or a zip entry name.
     */
    private static class ContainerNode extends ContentNode {
        public Map<String, ContentNode> nodeXPath = new HashMap<String, ContentNode>();

        public ContainerNode(ContentLocation location) {
            super(location);
        }

        public String toString() {
            return "(" + location + " " + nodeXPath + ")";
        }
    }

}
