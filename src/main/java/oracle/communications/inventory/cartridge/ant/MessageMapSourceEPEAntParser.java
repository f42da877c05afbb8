/*
 * Builds one message-map extension-point expression for each file found under a given path. The
 * path is either a zip-format archive or a directory tree. For each file, its slash-separated
 * relative name decides three things: the realm (whether the first segment ends in .ear), a list
 * of path legs split at archive segments, and a locale parsed from the file name. The configured
 * charset name is recorded on each expression. Archive entries are addressed inside the archive's
 * file-system location, and directory files are addressed directly. A file not ending in
 * .properties makes getLocale throw IllegalArgumentException, which fails the whole call.
 */
package oracle.communications.inventory.cartridge.ant;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import oracle.communications.inventory.cartridge.ContentLocation;
import oracle.communications.inventory.cartridge.ExtensionPointExpression;
import oracle.communications.inventory.cartridge.FileSystemContentContext;
import oracle.communications.inventory.cartridge.FileSystemContentID;
import oracle.communications.inventory.cartridge.ZipFileContentContext;
import oracle.communications.inventory.cartridge.ZipFileContentID;
import oracle.communications.inventory.cartridge.messagemapep.AbstractMessageMapEPExpression;

public class MessageMapSourceEPEAntParser implements ExtensionPointExpressionAntParser {
    private File file = null;
    /**
     * Used unless setEncoding replaces it. Charset.forName throws for an unknown or unsupported
     * name as soon as the attribute is set.
     */
    private Charset encoding = Charset.forName("ISO-8859-1");

    public MessageMapSourceEPEAntParser() {}

    public void setFile(File file) {
        this.file = file;
    }

    public void setEncoding(String encoding) {
        this.encoding = Charset.forName(encoding);
    }

    public Collection<ExtensionPointExpression> getExtensionPointExpressions() throws IOException {
        if (file == null) {
            throw new IOException("file attribute not defined");
        }

        if (!file.exists()) {
            throw new IOException("file " + this.file + " missing");
        }

        Collection<ExtensionPointExpression> epes = new HashSet<ExtensionPointExpression>();

        if (file.isFile()) {
            // A regular file that isn't a zip archive fails here with a ZipException, which is an
            // IOException.
            ZipFile zf = new ZipFile(file);
            try {
                Enumeration<? extends ZipEntry> enumer = zf.entries();

                while (enumer.hasMoreElements()) {
                    ZipEntry ze = enumer.nextElement();

                    // Directory entries carry no content, so they produce no expression.
                    if (ze.isDirectory()) {
                        continue;
                    }

                    AbstractMessageMapEPExpression mmepe = new AbstractMessageMapEPExpression();

                    mmepe.content =
                            new ContentLocation(new ZipFileContentContext(), new ZipFileContentID(new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(file)),
                                                                                                  ze.getName()));

                    mmepe.realm = getRealm(ze.getName());
                    mmepe.path = getPath(ze.getName(), mmepe.realm);
                    mmepe.encoding = encoding.name();
                    mmepe.locale = getLocale(ze.getName());

                    epes.add(mmepe);
                }
            } finally {
                // Closing in finally releases the archive even when getLocale throws partway
                // through.
                zf.close();
            }
        } else {
            // The empty starting path makes the top directory's own name the first segment of
            // every name. For example, msgs/a.properties comes from directory msgs, so that
            // directory's name decides the realm.
            processFile(file, "", epes);
        }

        return epes;
    }

    private void processFile(File f, String path,
                             Collection<ExtensionPointExpression> epes) throws IOException {
        if (f.isDirectory()) {
            File[] subfiles = f.listFiles();
            // listFiles returns null when the directory can't be read.
            if (subfiles == null) {
                throw new IOException();
            }
            for (int i = 0; i < subfiles.length; i++) {
                processFile(subfiles[i], path + f.getName() + "/", epes);
            }
            return;
        }

        String name = path + f.getName();

        AbstractMessageMapEPExpression mmepe = new AbstractMessageMapEPExpression();

        mmepe.content =
                new ContentLocation(new FileSystemContentContext(), new FileSystemContentID(f));

        mmepe.realm = getRealm(name);
        mmepe.path = getPath(name, mmepe.realm);
        mmepe.encoding = encoding.name();
        mmepe.locale = getLocale(name);

        epes.add(mmepe);
    }

    /**
     * Splits a name into legs that end at each archive segment. For example, in the enterprise
     * realm, app.ear/lib/x.jar/msg_en.properties starts at index 1. It gives leg lib/x.jar at the
     * jar, then the remainder msg_en.properties, so the result is [lib/x.jar, msg_en.properties].
     */
    private List<String> getPath(String name, String realm) {
        List<String> path = new ArrayList<String>();

        String[] segs = name.split("/");

        String leg = "";

        // Skips the leading .ear segment because the realm already stands for it.
        int i = realm.equals("oracle.communications.inventory.cartridge.ENTERPRISE_APPLICATION") ?
                1 :
                0;

        for (; i < segs.length; ++i) {
            String seg = segs[i];

            // Each leg is built with a leading slash, which substring(1) strips when the leg is
            // added.
            leg = (leg + "/" + seg);
            if (isArchive(seg)) {
                path.add(leg.substring(1));
                leg = "";
            }
        }

        // The remainder after the last archive, usually the file name, becomes the final leg.
        if (!leg.equals("")) {
            path.add(leg.substring(1));
        }

        return path;
    }

    /**
     * Only the first segment is checked, and the match is case-sensitive.
     */
    private String getRealm(String name) {
        String[] segs = name.split("/");
        if (segs[0].endsWith(".ear")) {
            return "oracle.communications.inventory.cartridge.ENTERPRISE_APPLICATION";
        } else {
            return "oracle.communications.inventory.cartridge.PRODUCT_HOME";
        }
    }

    /**
     * Parses the base name split on underscores. At most one segment may be an ISO language code
     * and at most one an ISO country code. When both appear, the country must directly follow the
     * language. Whatever follows the last code becomes the variant. For example, msg_en_US_WIN
     * gives positions 1, 2 and 3, which yield language en, country US and variant WIN. A name with
     * no code, such as msg, gives an empty locale. Matching is case-sensitive against the
     * lowercase language list and the uppercase country list.
     */
    private Locale getLocale(String name) {
        String[] segs = name.split("/");

        String seg = segs[segs.length - 1];

        if (!seg.endsWith(".properties"))
            throw new IllegalArgumentException(name);

        seg = seg.substring(0, seg.lastIndexOf(".properties"));

        int lpos = -1;
        int cpos = -1;
        int vpos = -1;

        String[] ls = seg.split("_");

        Set<String> langs = new HashSet<String>(Arrays.asList(Locale.getISOLanguages()));

        for (int i = 0; i < ls.length; ++i) {
            if (langs.contains(ls[i])) {
                // A second language match would make the locale ambiguous, so the name is
                // rejected.
                if (lpos != -1) {
                    throw new IllegalArgumentException(name);
                }
                lpos = i;
            }
        }

        Set<String> couns = new HashSet<String>(Arrays.asList(Locale.getISOCountries()));

        for (int i = 0; i < ls.length; ++i) {
            if (couns.contains(ls[i])) {
                if (cpos != -1) {
                    throw new IllegalArgumentException(name);
                }
                cpos = i;
            }
        }

        // For example, msg_en_x_US puts the country two places after the language and is rejected.
        if (lpos != -1 && cpos != -1 && cpos != lpos + 1) {
            throw new IllegalArgumentException(name);
        }

        if (cpos != -1) {
            vpos = cpos + 1;
        } else if (lpos != -1) {
            vpos = lpos + 1;
        }

        // A code in the last segment leaves nothing for a variant.
        if (vpos == ls.length) {
            vpos = -1;
        }

        String lang = "";
        String country = "";
        String variant = "";

        if (lpos != -1) {
            lang = ls[lpos];
        }
        if (cpos != -1) {
            country = ls[cpos];
        }
        if (vpos != -1) {
            for (int i = vpos; i < ls.length; ++i) {
                variant = variant + "_" + ls[i];
            }
            // The join puts an underscore before each segment, so the first one is dropped.
            // Underscores between variant segments are kept.
            variant = variant.substring(1);
        }

        return new Locale(lang, country, variant);
    }

    /**
     * The extension comparison is case-sensitive.
     */
    private boolean isArchive(String seg) {
        return seg.endsWith(".zip") || seg.endsWith(".jar") || seg.endsWith(".ear") ||
               seg.endsWith(".war") || seg.endsWith(".rar");
    }

}
