/*
 * Finds the principals that signed every file entry of a jar-format cartridge. getSigners reads
 * each entry through a verifying JarInputStream, because an entry's signers are only checked and
 * known once its data has been read to the end, which readEntry does. The signers shared by all
 * content entries are then reduced to the subject names of the X.509 certificates in their chains.
 */
package oracle.communications.inventory.cartridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.CodeSigner;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.security.auth.x500.X500Principal;

/**
 * A class for handling the signing of Cartridges.
 *
 */
public class CartridgeSignatureHandler {
    private File carFile;

    /**
     * Create a new CartridgeSignatureHandler.
     * @param carFile  The File to generate signatures for
     */
    public CartridgeSignatureHandler(File carFile) {
        this.carFile = carFile;
    }

    /**
     * Get the signers for the Cartridge.
     * @return  Collection of X500Principals representing the signers
     * @throws Exception thrown if there is an exception generating the signatures
     */
    public Collection<X500Principal> getSigners() throws Exception {
        // Stays empty unless every entry verified and at least one content entry was seen.
        Collection<X500Principal> signers = new HashSet<X500Principal>();
        // The true flag turns on verification, so a tampered entry raises SecurityException while
        // it is read.
        JarInputStream jin = new JarInputStream(new FileInputStream(carFile), true);
        Collection<CodeSigner> common = null;
        boolean intact = true;
        byte[] buffer = new byte[8192];
        while (true) {
            JarEntry jarEntry;
            try {
                jarEntry = jin.getNextJarEntry();
            } catch (SecurityException e) {
                System.err.println("BAD FILE");
                intact = false;
                break;
            }
            if (jarEntry == null) {
                break;
            }
            if (jarEntry.isDirectory()) {
                continue;
            }
            String name = jarEntry.getName();
            try {
                readEntry(jin, buffer);
            } catch (SecurityException e) {
                System.err.println("BAD FILE " + name);
                intact = false;
                continue;
            }
            String uname = name.toUpperCase();
            // Signature files are skipped because they are not themselves signed. The comparison
            // uses the upper-cased name, so it ignores case.
            if (uname.startsWith("META-INF/")
                    && (uname.endsWith(".SF") || uname.endsWith(".DSA") || uname.endsWith(".RSA"))) {
                continue;
            }
            CodeSigner[] codeSigners = jarEntry.getCodeSigners();
            Collection<CodeSigner> entrySigners = new HashSet<CodeSigner>();
            // An unsigned entry gives an empty set, which empties the intersection, so the method
            // returns no signers.
            if (codeSigners != null) {
                entrySigners.addAll(Arrays.asList(codeSigners));
            }
            if (common == null) {
                common = entrySigners;
            } else {
                // This keeps the intersection across entries; for example, entries signed by {A,
                // B} and by {B} leave only B.
                common.retainAll(entrySigners);
            }
        }
        jin.close();
        if (intact && common != null) {
            for (CodeSigner codeSigner : common) {
                // Every certificate in the chain is added, so issuers appear alongside the signer
                // itself.
                for (Certificate cert : codeSigner.getSignerCertPath().getCertificates()) {
                    if (cert instanceof X509Certificate) {
                        signers.add(((X509Certificate)cert).getSubjectX500Principal());
                    }
                }
            }
        }
        return signers;
    }

    private static void readEntry(JarInputStream jin, byte[] buffer) throws IOException {
        // The data is discarded, and the buffer is reused across entries.
        while (jin.read(buffer, 0, buffer.length) != -1) {
            // read to the end so that the entry is verified
        }
    }

    public static void main(String[] args) throws Throwable {
        File carFile = new File("c:\\eclipse_workspace\\Holiday Example Cartridge\\lib\\sholiday.jar");
        CartridgeSignatureHandler handler = new CartridgeSignatureHandler(carFile);
        System.err.println(handler.getSigners());
    }
}
