/*
 * Signs a small cartridge with the JDK's keytool and jarsigner, then checks what
 * CartridgeSignatureHandler reports as signers: the one signing subject for the intact signed
 * file, nothing for the unsigned one, and nothing once an entry is altered after signing.
 */
package oracle.communications.inventory.cartridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 8: the signers of a cartridge, signed with the JDK's own keytool and jarsigner.
 */
public class CartridgeSignatureHandlerTest {
    @TempDir
    File dir;

    /**
     * Runs a tool from the running JDK's bin folder with stderr merged into stdout. The output is
     * read to the end before waitFor so the process cannot stall on a full pipe, and it becomes
     * the failure message when the exit code is not 0.
     */
    private void jdk(String tool, String... args) throws Exception {
        List<String> command = new java.util.ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/" + tool).getPath());
        command.addAll(List.of(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), output);
    }

    @Test
    public void signersAreTheSubjectsCommonToEveryEntryOfAnIntactCartridge() throws Exception {
        File keystore = new File(dir, "keys.p12");
        // Generates an RSA key pair under the alias signer, whose certificate subject is the
        // distinguished name asserted below.
        jdk("keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storepass", "secret1", "-keypass", "secret1",
                "-alias", "signer", "-keyalg", "RSA", "-dname", "CN=Cartridge Signer, O=Example", "-validity", "2");
        // Two entries: a descriptor at META-INF/cartridge and one page.
        File unsigned = Fixtures.zip(new File(dir, "unsigned.car"), "META-INF/cartridge", "descriptor", "inv.war/a.page", "page");
        File signed = new File(dir, "signed.car");
        jdk("jarsigner", "-keystore", keystore.getPath(), "-storepass", "secret1", "-signedjar", signed.getPath(),
                unsigned.getPath(), "signer");

        assertEquals(Set.of(new X500Principal("CN=Cartridge Signer, O=Example")),
                new CartridgeSignatureHandler(signed).getSigners());
        assertTrue(new CartridgeSignatureHandler(unsigned).getSigners().isEmpty());

        // The same signed cartridge with one entry changed after signing.
        File changed = new File(dir, "changed.car");
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(signed));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(changed))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null;) {
                // A fresh ZipEntry built from the name only, so size and CRC are recomputed for
                // the new bytes, while the signature files are copied unchanged.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(e.getName().equals("inv.war/a.page") ? "changed".getBytes(StandardCharsets.UTF_8) : in.readAllBytes());
            }
        }
        assertTrue(new CartridgeSignatureHandler(changed).getSigners().isEmpty());
    }
}
