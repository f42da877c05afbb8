/*
 * Uninstalls cartridges from a solution (an unpacked directory or an archive) and decides whether
 * an application server redeploy is then needed. main parses the solution path, product home and
 * cartridge keys, calls uninstallCartridges, then redeployApp. uninstallCartridges reads the
 * cartridge descriptors and maps each extension point expression, by its runtime class name, to an
 * uninstaller class loaded by reflection. Those uninstallers work against one deployment
 * environment, which is committed before the solution environment. Errors are collected per
 * cartridge key instead of being thrown. redeployApp either leaves a marker file asking for a
 * redeploy, or asks the running server over a local socket to run its pending tasks.
 */
package oracle.communications.inventory.cartridge.deploy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import oracle.communications.inventory.cartridge.CartridgeDescriptor;
import oracle.communications.inventory.cartridge.CartridgeKey;
import oracle.communications.inventory.cartridge.ContentHolder;
import oracle.communications.inventory.cartridge.DefaultEPSolutionEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointDeploymentEnvironment;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.ExtensionPointSolutionEnvironment;
import oracle.communications.inventory.cartridge.FileSystemContentHolder;
import oracle.communications.inventory.cartridge.SolutionArchive;

/**
 * This class uninstalls a cartridge. It is responsible for executing the
 * uninstaller callbacks for each of the extension points in the cartridge.
 */
public class CartridgeUninstaller {
    
    /**
     * Keys are matched against epe.getClass().getName() exactly; an expression whose class has no
     * entry makes getEPUninstaller throw IOException.
     */
    private Map<String, String> epeUninstallerTypeByEpeType;

    /**
     * The uninstaller classes named here are loaded later with Class.forName and newInstance, so
     * each needs an accessible no-argument constructor.
     */
    public CartridgeUninstaller() {
        epeUninstallerTypeByEpeType = new HashMap<String, String>();
        epeUninstallerTypeByEpeType.put(
                "oracle.communications.inventory.cartridge.contentep.AbstractContentEPExpression",
                "oracle.communications.inventory.cartridge.contentep.ContentEPUninstaller");
        epeUninstallerTypeByEpeType.put(
                "oracle.communications.inventory.cartridge.ajaoprulesep.AbstractAspectJAOPRulesEPExpression",
                "oracle.communications.inventory.cartridge.ajaoprulesep.AspectJAOPRulesEPUninstaller");
        epeUninstallerTypeByEpeType.put(
                "oracle.communications.inventory.cartridge.tapestrypageep.AbstractTapestryPageEPExpression",
                "oracle.communications.inventory.cartridge.tapestrypageep.TapestryPageEPUninstaller");
    }
    
    /**
     * A key appears in the result only if something failed for it; an empty map means success. A
     * failure that affects the whole run (opening the solution, reading descriptors, creating the
     * environment, either commit) is recorded against every requested key, and the first three end
     * the method early.
     */
    public Map<CartridgeKey, Collection<Throwable>> uninstallCartridges(
            Collection<CartridgeKey> cartridgeKeys, File sarFile,
            File mslvHome) {
        Map<CartridgeKey, Collection<Throwable>> exceptionsByKey =
            new HashMap<CartridgeKey, Collection<Throwable>>();
        
        ContentHolder solutionContent;
        try {
            // A directory is read as an unpacked solution; anything else is opened as an archive.
            solutionContent = sarFile.isDirectory() ? (ContentHolder) new FileSystemContentHolder(
                    sarFile) : new SolutionArchive(sarFile);
        } catch (IOException e) {
            addExceptionToAll(exceptionsByKey, cartridgeKeys, e);
            return exceptionsByKey;
        }
        
        ExtensionPointSolutionEnvironment senv = new DefaultEPSolutionEnvironment(
                solutionContent);
        // Indexing by key lets each requested key be looked up directly; if two descriptors share
        // a key, the one iterated last wins.
        Map cartridgesByKey = new HashMap();
        Collection cartridges;
        try {
            cartridges = senv.getCartridgeDescriptors();
        } catch (IOException e) {
            addExceptionToAll(exceptionsByKey, cartridgeKeys, e);
            return exceptionsByKey;
        }
        {
            Iterator iter = cartridges.iterator();
            while (iter.hasNext()) {
                CartridgeDescriptor cartridge = 
                    (CartridgeDescriptor) iter.next();
                cartridgesByKey.put(cartridge.getCartridgeKey(), cartridge);
            }
        }
        
        ExtensionPointDeploymentEnvironment denv;
        try {
            denv = new DefaultEPDeploymentEnvironment(sarFile, mslvHome);
        } catch (IOException e) {
            addExceptionToAll(exceptionsByKey, cartridgeKeys, e);
            return exceptionsByKey;
        }
        {
            Iterator iter = cartridgeKeys.iterator();
            while (iter.hasNext()) {
                CartridgeKey cartridgeKey = 
                    (CartridgeKey) iter.next();

                CartridgeDescriptor cartridge = 
                    (CartridgeDescriptor) cartridgesByKey.get(cartridgeKey);

                // An unknown key gets a NoSuchCartridgeException and is skipped; the other keys
                // are still processed.
                if (cartridge == null) {
                    addException(
                            exceptionsByKey,
                            cartridgeKey,
                            new NoSuchCartridgeException(cartridgeKey.toString()));
                    continue;
                }
                
                // One cartridge's IOException is recorded for it alone. Changes its earlier
                // expressions already made in denv stay there and are committed below.
                try {
                    uninstallCartridge(
                            cartridge,
                            denv);
                } catch (IOException e) {
                    addException(
                            exceptionsByKey,
                            cartridgeKey,
                            e);
                }
            }
        }

        // The deployment environment (tasks file, product home, application content) is committed
        // before the solution environment. A failure in the first does not stop the second, and
        // each failure is added to every key.
        try {
            denv.commit();
        } catch (IOException e) {
            addExceptionToAll(exceptionsByKey, cartridgeKeys, e);
        }
        
        try {
            senv.commit();
        } catch (IOException e) {
            addExceptionToAll(exceptionsByKey, cartridgeKeys, e);
        }
        
        return exceptionsByKey;
    }

    /**
     * Each key's set is created on first use; because it is a HashSet, the same Throwable instance
     * added twice is kept once.
     */
    private void addExceptionToAll(Map<CartridgeKey, Collection<Throwable>>
            exceptionsByKey, Collection<CartridgeKey> keys, Throwable exception) {
        Iterator<CartridgeKey> iter = keys.iterator();
        while (iter.hasNext()) {
            CartridgeKey key = iter.next();
            Collection<Throwable> throwables = exceptionsByKey.get(key);
            if (throwables == null) {
                throwables = new HashSet<Throwable>();
                exceptionsByKey.put(key, throwables);
            }
            throwables.add(exception);
        }
    }

    private void addException(Map<CartridgeKey, Collection<Throwable>>
            exceptionsByKey, CartridgeKey key, Throwable exception) {
        Collection<Throwable> throwables = exceptionsByKey.get(key);
        if (throwables == null) {
            throwables = new HashSet<Throwable>();
            exceptionsByKey.put(key, throwables);
        }
        throwables.add(exception);
    }

    /**
     * Expressions are processed in the collection's iteration order; the first failure stops the
     * rest of this cartridge's expressions and propagates to the caller.
     */
    private void uninstallCartridge(CartridgeDescriptor cartridge,
            ExtensionPointDeploymentEnvironment denv)
    throws IOException {
        Collection epes = cartridge.getExtensionPointExpressions();
        Iterator iter = epes.iterator();
        while  (iter.hasNext()) {
            ExtensionPointExpression epe = (ExtensionPointExpression) iter.next();
            
            ExtensionPointUninstaller uninstaller = getEPUninstaller(epe);
            uninstaller.uninstallExtensionPoint(
                    cartridge.getCartridgeKey(), epe, denv);
        }
    }
    
    /**
     * A missing mapping gives an IOException with no message. A reflection failure is printed,
     * then wrapped as the cause of an IOException.
     */
    private ExtensionPointUninstaller getEPUninstaller(ExtensionPointExpression epe)
    throws IOException {
        String epeUninstallerType = epeUninstallerTypeByEpeType.get(
                epe.getClass().getName());
        if (epeUninstallerType == null)
            throw new IOException();

        try {
            Class clazz = Class.forName(epeUninstallerType);
            ExtensionPointUninstaller uninstaller = 
                (ExtensionPointUninstaller) clazz.newInstance(); 
                
            return uninstaller;
        } catch (Exception e) { 
            e.printStackTrace();
            IOException ex = new IOException();
            ex.initCause(e);
            throw ex;
        }
    }

    /**
     * Use this method to determine if an installation of a given cartridge in
     * the provided solution file will require an application server redeploy.
     */
    public boolean requiresAppRedeploy(CartridgeDescriptor cartridge, File solutionFile,
            File mslvHome) throws IOException {
        // Each call builds its own environment on the solution file, so this check is separate
        // from any uninstall run.
        ExtensionPointDeploymentEnvironment env = new DefaultEPDeploymentEnvironment(
                solutionFile, mslvHome);
        Collection epes = cartridge.getExtensionPointExpressions();
        Iterator it = epes.iterator();
        boolean redeploy = false;
        // The loop stops at the first expression whose uninstaller asks for a redeploy. An
        // exception from a lookup propagates before commit is reached.
        while (it.hasNext()) {
            ExtensionPointExpression epe = (ExtensionPointExpression) it.next();
            ExtensionPointUninstaller uninstaller = getEPUninstaller(epe);
            if (uninstaller.requiresAppRedeploy(epe, env)) {
                redeploy = true;
                break;
            }
        }
        env.commit();
        return redeploy;
    }

    public void redeployApp(File solutionFile, File productHome,
            Collection<CartridgeKey> carts,
            File resultFile)
    throws IOException {
        CartridgeUninstaller uninstaller = new CartridgeUninstaller();
        boolean appRedeploy = false;

        // A regular file is read as an archive, and anything else as a directory tree.
        ContentHolder content =
            solutionFile.isFile() ? (ContentHolder) new SolutionArchive(
                    solutionFile) : new FileSystemContentHolder(
                    solutionFile);
        DefaultEPSolutionEnvironment senv =
            new DefaultEPSolutionEnvironment(content);

        Collection cartDescs = senv.getCartridgeDescriptors();
        Map<CartridgeKey, CartridgeDescriptor> cartDescByKey =
            new HashMap<CartridgeKey, CartridgeDescriptor>();
        {
            CartridgeDescriptor cartDesc;
            for (Iterator it = cartDescs.iterator(); it.hasNext(); ) {
                cartDesc = (CartridgeDescriptor) it.next();
                cartDescByKey.put(cartDesc.getCartridgeKey(), cartDesc);
            }
        }
        
        // Unlike requiresAppRedeploy, this loop checks every listed cartridge and ORs the answers.
        // For example, answers false, true, false give true.
        for (Iterator<CartridgeKey> it = carts.iterator(); it.hasNext(); ) {
            CartridgeKey cartridgeKey = it.next();
            CartridgeDescriptor cartridgeDescriptor =
                cartDescByKey.get(cartridgeKey);
            // A cartridge that is not in the solution has nothing to redeploy.
            if (cartridgeDescriptor == null)
                continue;
            boolean dappRedeploy = uninstaller.requiresAppRedeploy(
                    cartridgeDescriptor, solutionFile, productHome);
            appRedeploy |= dappRedeploy;
        }

        senv.commit();

        // The empty result file is a marker whose presence means a redeploy is needed. When none
        // is needed, it is deleted so that a marker from an earlier run does not remain.
        if (appRedeploy) {
            System.err.println("Application server redeploy required");
            if (resultFile != null) {
                OutputStream out = new FileOutputStream(resultFile);
                out.close();
            }
        } else {
            if (resultFile != null) {
                resultFile.delete();
            }
            // Ask the running server to execute the pending tasks
            Socket socket = new Socket
                (InetAddress.getLocalHost(), 
                 Integer.getInteger("ora_uim_tasks_port", 13030).intValue());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // The request is written with writeUTF (a two-byte length, then modified UTF-8). It
            // carries the command, class name, method name, the JVM descriptor "(Z)V" (one boolean
            // parameter, void return), an argument count of 1, and then each argument's type tag
            // and value. Together they ask the server to call Util.runTasks(false).
            out.writeUTF("INVOKE_STATIC_METHOD");
            out.writeUTF("oracle.communications.inventory.cartridge.deploy.Util");
            out.writeUTF("runTasks");
            out.writeUTF("(Z)V");
            out.writeInt(1);
            out.writeUTF("Z");
            out.writeBoolean(false);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // readUTF blocks until the server replies. Any reply other than "RETURN" is treated as
            // failure.
            String response = in.readUTF();
            if (! "RETURN".equals(response))
                throw new IOException();
            socket.close();
        }
    }
    
    /**
     * args[0] is the solution, args[1] the product home, and each later argument is a key split at
     * its first colon: "a:b:c" gives ("a", "b:c"). An argument with no colon throws
     * IllegalArgumentException.
     */
    public static void main(String[] args) {
        File sarFile = new File(args[0]);
        File mslvHome = new File(args[1]);
        
        Collection<CartridgeKey> keys = new HashSet<CartridgeKey>();
        for (int i=2; i<args.length; ++i) {
            int x = args[i].indexOf(":");
            if (x == -1)
                throw new IllegalArgumentException();
            keys.add(
                    new CartridgeKey(
                            args[i].substring(0, x),
                            args[i].substring(x+1)));
        }
        
        CartridgeUninstaller uninstaller = new CartridgeUninstaller();
        Map exceptionsByKey = uninstaller.uninstallCartridges(keys, sarFile, mslvHome);

        // The exit status is 1 if any key had errors or redeployApp threw. redeployApp still runs
        // after uninstall errors.
        boolean isException = false;
        Iterator iter = exceptionsByKey.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            CartridgeKey key = (CartridgeKey) entry.getKey();
            Collection throwables = (Collection) entry.getValue();
            if (throwables == null || throwables.isEmpty())
                continue;
            isException = true;
            System.err.println(key + " " + throwables);
        }
        
        // The marker file is created relative to the process's working directory.
        File resultFile = new File("appredeploy");
        try {
            uninstaller.redeployApp(sarFile, mslvHome, keys, resultFile);
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(1);
        }

        if (isException)
            System.exit(1);
    }

}
