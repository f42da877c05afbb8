/*
 * Collects the file changes and tasks that extension point installers and uninstallers request,
 * and applies them only when commit is called. Changes go to one of two content holders: the
 * application content (the solution directory or archive) and the product home. Tasks are queued
 * with their cartridge key. commit appends the queued tasks to the serialized list in
 * mslvHome/tasks, then commits the product home, then the application content. getScratch lazily
 * gives each environment its own directory under mslvHome/tmp.
 */
package oracle.communications.inventory.cartridge.deploy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ContentHolder;
import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;
import oracle.communications.inventory.cartridge.FastArchive;
import oracle.communications.inventory.cartridge.FileSystemContentHolder;

public class DefaultEPDeploymentEnvironment implements
        ExtensionPointDeploymentEnvironment {
    
    /**
     * Root for the tasks file, the tmp directory and the product home content.
     */
    public File mslvHome;
    /**
     * Tasks are kept in the order they were added, and are persisted only by commit.
     */
    private List<TaskOrder> tasks;
    private File scratchDir;
    private ContentHolder applicationContent;
    private ContentHolder productHomeContent;

    public DefaultEPDeploymentEnvironment(File solutionFile, File mslvHome)
    throws IOException {
        this.mslvHome = mslvHome;
        
        this.tasks = new ArrayList<TaskOrder>();
        this.scratchDir = null;
        // A directory is edited in place through FileSystemContentHolder; any other file is opened
        // as a FastArchive.
        this.applicationContent = solutionFile.isDirectory() ?
                (ContentHolder) new FileSystemContentHolder(
                        solutionFile) :
                            new FastArchive(solutionFile);
        this.productHomeContent = new FileSystemContentHolder(mslvHome);
    }

    public void addTask(CartridgeKey cartridgeKey, Task task) {
        tasks.add(new TaskOrder(cartridgeKey, task));
    }

    /**
     * Only the first call creates the directory; later calls return a new holder on the same
     * directory.
     */
    public FileSystemContentHolder getScratch()
    throws IOException {
        if (scratchDir == null) {
            File tmpDir = new File(mslvHome, "tmp");
            if (! tmpDir.exists()) {
                if (! tmpDir.mkdirs())
                    throw new IOException();
            }
            // A unique temp file name is reserved, then deleted and recreated as a directory, so
            // each environment gets its own directory. It is kept only once it is created.
            File dir = oracle.communications.inventory.cartridge.Util.createTempFile("mslvinv", null, tmpDir);
            if (! dir.delete())
                throw new IOException();
            if (! dir.mkdirs())
                throw new IOException();
            scratchDir = dir;
        }
        return new FileSystemContentHolder(scratchDir);
    }

    /**
     * Tasks already on disk are read first and the new ones are appended after them, so the file
     * keeps the earlier tasks ahead of these. If the combined list is empty, the file is not
     * written.
     */
    public void commit()
    throws IOException {
        File tasksFile = new File(mslvHome, "tasks");
        ObjectInputStream in = null;
        ObjectOutputStream out = null;
        try {
            List dtasks = new ArrayList();
            if (tasksFile.exists()) {
                in = new ObjectInputStream(new FileInputStream(tasksFile));
                dtasks.addAll((List) in.readObject());
            }
            dtasks.addAll(tasks);
            if (! dtasks.isEmpty()) {
                // Opening the output truncates the file, which is safe here because the old list
                // was already read into dtasks.
                out = new ObjectOutputStream(new FileOutputStream(tasksFile));
                out.writeObject(dtasks);
            }
        } catch (ClassNotFoundException e) {
            IOException ex = new IOException();
            ex.initCause(e);
            throw ex;
        } finally {
            if (out != null)
                out.close();
            if (in != null)
                in.close();
        }
        
        // The content holders are committed only after the tasks file is written, so a failure
        // writing tasks leaves both uncommitted.
        productHomeContent.commit();
        
        applicationContent.commit();
    }

    /**
     * These four methods pass path element lists straight to the matching content holder; nothing
     * is applied until commit.
     */
    public void placeApplication(ContentLocation content, List<String> path)
    throws IOException {
        applicationContent.place(content, path);
    }

    public void removeApplication(List<String> path)
    throws IOException {
        applicationContent.remove(path);
    }

    public void placeProductHome(ContentLocation content, List<String> path)
    throws IOException {
        productHomeContent.place(content, path);
    }

    public void removeProductHome(List<String> path)
    throws IOException {
        productHomeContent.remove(path);
    }

    public void setCartridgeStatus(CartridgeKey cartridgeKey, InstallationStatus status) {
    }

    public Map<CartridgeKey, InstallationStatus> getCartridgeStatus() {
        return null;
    }

    public ContentLocation readProductHome(List<String> path)
    throws IOException {
        return productHomeContent.read(path);
    }

    public ContentHolder getApplicationContentHolder() {
        return applicationContent;
    }

}
