/*
 * Runs deployment tasks that were persisted as a serialized list of TaskOrder entries in a "tasks"
 * file under the uim.home directory. For each entry, the task's exact class name selects a handler
 * class name from a static table. The handler is created by reflection and given the task together
 * with one shared deployment environment, and the first failure seen per cartridge key is kept.
 * After every entry has run, the tasks file is deleted and only then is the environment committed.
 * Other members unpack nested cartridges from a bundle into work lists, or ask a process on a
 * local port to run the tasks.
 */
package oracle.communications.inventory.cartridge.deploy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.cartridge.CartridgeArchive;
import oracle.communications.inventory.cartridge.CartridgeDescriptor;
import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.DefaultEPCartridgeEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointCartridgeEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;

import org.apache.tools.ant.BuildException;

public class Util {

  // task class name -> handler class name
  private static Map<String, String> taskHandlerTypeXTaskType;

  static {
    // Keys are fully qualified names as returned by getClass().getName(), so a subclass of a
    // listed task finds no handler. Two import task types share one handler class.
    taskHandlerTypeXTaskType = new HashMap<String, String>();
    taskHandlerTypeXTaskType
        .put("oracle.communications.inventory.cartridge.deploy.IngestTask",
            "oracle.communications.inventory.cartridge.deploy.IngestTaskHandler");
    taskHandlerTypeXTaskType
        .put("oracle.communications.inventory.cartridge.deploy.ImportAJAOPEPDirectoryTask",
            "oracle.communications.inventory.cartridge.deploy.ImportAJAOPEPDirectoryTaskHandler");
    taskHandlerTypeXTaskType
        .put("oracle.communications.inventory.cartridge.deploy.ImportAJAOPEPRuleSetDirectoryTask",
            "oracle.communications.inventory.cartridge.deploy.ImportAJAOPEPDirectoryTaskHandler");
    taskHandlerTypeXTaskType
        .put("oracle.communications.inventory.cartridge.deploy.IngestPersistentBundleTask",
            "oracle.communications.inventory.cartridge.deploy.IngestPersistentBundleTaskHandler");
    taskHandlerTypeXTaskType
        .put("oracle.communications.inventory.cartridge.deploy.PlaceContentTask",
            "oracle.communications.inventory.cartridge.deploy.PlaceContentTaskHandler");
    taskHandlerTypeXTaskType
        .put("oracle.communications.inventory.cartridge.deploy.RemoveContentTask",
            "oracle.communications.inventory.cartridge.deploy.RemoveContentTaskHandler");
    taskHandlerTypeXTaskType
        .put("oracle.communications.inventory.cartridge.ajaoprulesep.RemoveAJAOPRulesTask",
            "oracle.communications.inventory.cartridge.ajaoprulesep.RemoveAJAOPRulesTaskHandler");
  }

  private static Log log = LogFactory.getLog(Util.class);
  /**
   * Read once when the class loads, so a later change of the log level does not switch these debug
   * messages on or off.
   */
  private static final boolean debugEnabled = log.isDebugEnabled();

  /**
   * Public entry point. cartKeyList receives the cartridge key of every persisted entry, so it
   * must be modifiable.
   */
  public static Map<CartridgeKey, Throwable> runTasks(File solutionFile,
      Collection<CartridgeKey> cartKeyList) throws IOException {

    return processTasks(solutionFile, cartKeyList);
  }

  private static Map<CartridgeKey, Throwable> processTasks(File solutionFile,
      Collection<CartridgeKey> cartKeyList) throws IOException {
    if (debugEnabled) {
      log.debug("", "processTasks -->start()");
    }

    Map<CartridgeKey, Throwable> throwableXCartridgeKey = new HashMap<CartridgeKey, Throwable>();
    List<TaskOrder> tasks = new ArrayList<TaskOrder>();

    // Both the tasks file and the environment's home derive from this property; without it nothing
    // runs and an IOException without a message is thrown.
    String uimHomeString = System.getProperty("uim.home");
    if (uimHomeString == null) {
      throw new IOException();
    }

    File tasksFile = new File(uimHomeString, "tasks");

    // load persisted list of tasks, if it exists
    ObjectInputStream in = null;
    FileInputStream fin = null;
    try {
      // A missing file is not an error: the list stays empty, no handler runs, and the environment
      // is still committed.
      if (tasksFile.exists()) {
        fin = new FileInputStream(tasksFile);
        in = new ObjectInputStream(fin);
        // The file must hold a List of TaskOrder written by Java serialization; a class missing on
        // this side is rethrown below as an IOException with the original as its cause.
        tasks.addAll((List<TaskOrder>) in.readObject());
      }
    } catch (ClassNotFoundException e) {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    } finally {
      if (in != null) {
        in.close();
      }
      // Also closed when the stream header could not be read.
      if (fin != null) {
        fin.close();
      }
    }

    // A single environment is shared by every entry, so their changes accumulate and are applied
    // together by the commit near the end.
    ExtensionPointDeploymentEnvironment env = new DefaultEPDeploymentEnvironment(
        solutionFile, new File(uimHomeString));
    for (TaskOrder taskOrder : tasks) {
      // Offered for every entry, whether it succeeds or not, so a cartridge owning several entries
      // is offered once per entry.
      cartKeyList.add(taskOrder.cartridgeKey);
      String taskHandlerType = taskHandlerTypeXTaskType.get(taskOrder.task
          .getClass().getName());
      Map<Task, Throwable> throwableXTask = executeTasks(env, taskHandlerType,
          taskOrder.task);
      // The handler's map is keyed by task, so this lookup relies on the task's equals and
      // hashCode. A handler that skips the task leaves no entry, and the resulting null counts as
      // success.
      Throwable throwable = throwableXTask.get(taskOrder.task);
      // Keeps only the first failure per cartridge: if two tasks of cartridge K fail with E1 and
      // then E2, the result maps K to E1. Cartridges without failures get no entry.
      if (throwable != null && throwableXCartridgeKey.get(taskOrder.cartridgeKey) == null) {
        throwableXCartridgeKey.put(taskOrder.cartridgeKey, throwable);
      }
    }

    // The file is removed only after every entry has run, so the tasks are not replayed on the
    // next call. If a handler throws, this point is never reached and the file remains.
    if (tasksFile.exists() && !tasksFile.delete()) {
      throw new IOException();
    }

    // Commit happens even when the returned map records failures.
    env.commit();
    if (debugEnabled) {
      log.debug("", "processTasks -->end()");
    }
    return throwableXCartridgeKey;
  }

  private static Map<Task, Throwable> executeTasks(
      ExtensionPointDeploymentEnvironment env, String taskHandlerType, Task task)
      throws IOException {
    ArrayList<Task> taskList = new ArrayList<Task>();
    taskList.add(task);
    return executeTasks(env, taskHandlerType, taskList);
  }

  private static Map<Task, Throwable> executeTasks(
      ExtensionPointDeploymentEnvironment env, String taskHandlerType,
      Collection<Task> dtasks) throws IOException {
    if (debugEnabled) {
      log.debug("", "executeTasks -->start()");
    }

    try {
      // Loads the handler by name and creates it through its accessible no-argument constructor,
      // so each call gets a fresh handler. All three reflection failures below become IOExceptions
      // that carry the original cause.
      Class<?> clazz = Class.forName(taskHandlerType);
      TaskHandler handler = (TaskHandler) clazz.newInstance();
      return handler.handleTasks(dtasks, env);
    } catch (ClassNotFoundException e) {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    } catch (IllegalAccessException e) {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    } catch (InstantiationException e) {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    }
  }

  @Deprecated
  public static Map<CartridgeKey, Throwable> runTasks(boolean postAppRedeploy)
      throws IOException {

    String uimHomeString = System.getProperty("uim.home");
    if (uimHomeString == null) {
      throw new IOException();
    }

    // Accepts either a build/inventory directory or a build/dist/inventory.ear file under
    // uim.home, and throws UnsupportedOperationException when neither exists.
    File solutionFile = new File(uimHomeString, "build");
    solutionFile = new File(solutionFile, SOLUTIONFILE);
    if (!solutionFile.isDirectory()) {
      solutionFile = new File(uimHomeString, "build");
      solutionFile = new File(solutionFile, "dist");
      solutionFile = new File(solutionFile, SOLUTIONEAR);
      if (!solutionFile.isFile()) {
        // the solution folder can't be determined
        throw new UnsupportedOperationException();
      }
    }
    
    // Delegates to the no-argument overload, which resolves the solution location again and runs
    // the persisted tasks.
    Map<CartridgeKey, Throwable> throwableXCartridgeKey = runTasks();

    return throwableXCartridgeKey;

  }

  /**
   * Same flow as processTasks, but it resolves the solution location itself, reports no cartridge
   * keys to a caller and logs no debug messages.
   */
  @Deprecated
  public static Map<CartridgeKey, Throwable> runTasks() throws IOException {

    Map<CartridgeKey, Throwable> throwableXCartridgeKey = new HashMap<CartridgeKey, Throwable>();
    List<TaskOrder> tasks = new ArrayList<TaskOrder>();

    String uimHomeString = System.getProperty("uim.home");
    if (uimHomeString == null) {
      throw new IOException();
    }

    File tasksFile = new File(uimHomeString, "tasks");

    // load persisted list of tasks, if it exists
    ObjectInputStream in = null;
    FileInputStream fin = null;
    try {
      if (tasksFile.exists()) {
        fin = new FileInputStream(tasksFile);
        in = new ObjectInputStream(fin);
        tasks.addAll((List<TaskOrder>) in.readObject());
      }
    } catch (ClassNotFoundException e) {
      IOException ex = new IOException();
      ex.initCause(e);
      throw ex;
    } finally {
      if (in != null) {
        in.close();
      }
      if (fin != null) {
        fin.close();
      }
    }

    // The build/inventory directory is preferred, and the archive is used only when that directory
    // is absent. This check comes after the tasks file is read, so an unresolved location aborts
    // before any task runs and leaves the file in place.
    File solutionFile = new File(uimHomeString, "build");
    solutionFile = new File(solutionFile, SOLUTIONFILE);
    if (!solutionFile.isDirectory()) {
      solutionFile = new File(uimHomeString, "build");
      solutionFile = new File(solutionFile, "dist");
      solutionFile = new File(solutionFile, SOLUTIONEAR);
      if (!solutionFile.isFile()) {
        // the solution folder can't be determined
        throw new UnsupportedOperationException();
      }
    }
    ExtensionPointDeploymentEnvironment env = new DefaultEPDeploymentEnvironment(
        solutionFile, new File(uimHomeString));

    for (TaskOrder taskOrder : tasks) {
      String taskHandlerType = taskHandlerTypeXTaskType.get(taskOrder.task
          .getClass().getName());
      Map<Task, Throwable> throwableXTask = executeTasks(env, taskHandlerType,
          taskOrder.task);
      Throwable throwable = throwableXTask.get(taskOrder.task);
      if (throwable != null && throwableXCartridgeKey.get(taskOrder.cartridgeKey) == null) {
        throwableXCartridgeKey.put(taskOrder.cartridgeKey, throwable);
      }
    }

    if (tasksFile.exists() && !tasksFile.delete()) {
      throw new IOException();
    }

    env.commit();

    return throwableXCartridgeKey;
  }

  /**
   * Fills the caller's collections with one entry per nested cartridge under META-INF/CARTRIDGES/
   * for a compound bundle, or with one entry for the bundle itself otherwise. Returns true when
   * any cartridge needs an application redeploy, and always returns false when mslvHome is null.
   */
  @Deprecated
  public static boolean compileCartridgeWorkList(File cartridgeBundle,
      File solutionFile, File mslvHome, Collection<File> cartridgeFiles,
      Collection<CartridgeKey> cartridgeKeys,
      Collection<CartridgeDescriptor> cartridgeDescriptors,
      Map<CartridgeKey, Boolean> redeployXCartridgeKey,
      Collection<File> intermediateCartridgeFiles) throws IOException {

    boolean appRedeploy = false;
    boolean isCompoundCartridge = false;
    InventoryDeployer deployer = new InventoryDeployer();
    JarFile jf = new JarFile(cartridgeBundle);
    byte[] buffer = new byte[1024];
    try {
      Enumeration<JarEntry> enumer = jf.entries();
      while (enumer.hasMoreElements()) {
        JarEntry je = enumer.nextElement();
        // The name check upper-cases the entry name, so a lower-case meta-inf/cartridges/ prefix
        // matches too; directory entries are skipped.
        if (!je.getName().toUpperCase().startsWith("META-INF/CARTRIDGES/")) {
          continue;
        } else if (je.isDirectory()) {
          continue;
        } else {
          // Any file under that folder, COMPOUND.TXT included, marks the bundle as compound. A
          // bundle whose only such file is COMPOUND.TXT therefore yields no cartridges and returns
          // false.
          isCompoundCartridge = true;
        }
        if (je.getName().toUpperCase().equals("META-INF/CARTRIDGES/COMPOUND.TXT")) {
          continue;
        }

        // extract the nested cartridge into a temporary file
        InputStream in = jf.getInputStream(je);
        File cartFile = oracle.communications.inventory.cartridge.Util
            .createTempFile("mslvinv", ".jar");
        // Recorded before the copy starts, so the caller learns of the temporary file even when
        // the copy below throws.
        intermediateCartridgeFiles.add(cartFile);
        FileOutputStream fos = null;
        try {
          fos = new FileOutputStream(cartFile);
          while (true) {
            int length = in.read(buffer);
            if (length < 0) {
              break;
            }
            fos.write(buffer, 0, length);
          }
        } finally {
          in.close();
          if (fos != null) {
            fos.close();
          }
        }

        cartridgeFiles.add(cartFile);

        CartridgeArchive car = new CartridgeArchive(cartFile);
        ExtensionPointCartridgeEnvironment cartridgeDestination = new DefaultEPCartridgeEnvironment(
            car);
        CartridgeDescriptor cartridgeDescriptor = cartridgeDestination
            .getCartridgeDescriptor();
        cartridgeDescriptors.add(cartridgeDescriptor);
        CartridgeKey cartridgeKey = new CartridgeKey(
            cartridgeDescriptor.getName(), cartridgeDescriptor.getVersion());
        cartridgeKeys.add(cartridgeKey);

        // A null mslvHome skips the redeploy check and records false for this cartridge.
        boolean dappRedeploy = mslvHome == null ? false : deployer
            .requiresAppRedeploy(cartridgeDescriptor, solutionFile, mslvHome);
        redeployXCartridgeKey.put(cartridgeKey, dappRedeploy);
        // ORs the flags across nested cartridges: flags of false, true, false give true.
        appRedeploy |= dappRedeploy;

        cartridgeDestination.commit();
      }
    } finally {
      jf.close();
    }

    buffer = null;
    // Runs only when no file was found under META-INF/CARTRIDGES/; the result is then just this
    // cartridge's redeploy flag.
    if (!isCompoundCartridge) {
      cartridgeFiles.add(cartridgeBundle);

      CartridgeArchive car = new CartridgeArchive(cartridgeBundle);
      ExtensionPointCartridgeEnvironment cartridgeDestination = new DefaultEPCartridgeEnvironment(
          car);
      CartridgeDescriptor cartridgeDescriptor = cartridgeDestination
          .getCartridgeDescriptor();
      cartridgeDescriptors.add(cartridgeDescriptor);
      CartridgeKey cartridgeKey = new CartridgeKey(
          cartridgeDescriptor.getName(), cartridgeDescriptor.getVersion());
      cartridgeKeys.add(cartridgeKey);

      appRedeploy = mslvHome == null ? false : deployer.requiresAppRedeploy(
          cartridgeDescriptor, solutionFile, mslvHome);
      redeployXCartridgeKey.put(cartridgeKey, appRedeploy);

      cartridgeDestination.commit();
    }

    return appRedeploy;
  }

  @Deprecated
  public static void remoteRunTasks() {
    try {
      // The port comes from the ora_uim_tasks_port system property, defaulting to 13030, and the
      // connection goes to the local host address.
      Socket socket = new Socket(InetAddress.getLocalHost(), Integer.getInteger("ora_uim_tasks_port", 13030));
      DataOutputStream out = new DataOutputStream(socket.getOutputStream());
      // Writes the request as UTF strings in a fixed order: the command, the target class, the
      // method name and the JVM descriptor of a single boolean parameter returning void. The
      // argument count 1, the argument's type code and its value false follow.
      out.writeUTF("INVOKE_STATIC_METHOD");
      out
          .writeUTF("oracle.communications.inventory.cartridge.deploy.Util");
      out.writeUTF("runTasks");
      out.writeUTF("(Z)V");
      out.writeInt(1);
      out.writeUTF("Z");
      out.writeBoolean(false);
      out.flush();
      DataInputStream in = new DataInputStream(socket.getInputStream());
      String response = in.readUTF();
      // Any reply other than RETURN is treated as a build failure; I/O errors are printed and
      // rethrown as BuildException.
      if ("RETURN".equals(response) == false) {
        throw new BuildException();
      }
      socket.close();
    } catch (IOException e) {
      e.printStackTrace();
      throw new BuildException(e);
    }
  }

  private static final String SOLUTIONFILE = "inventory";
  private static final String SOLUTIONEAR = "inventory.ear";
}
