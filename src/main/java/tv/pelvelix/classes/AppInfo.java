/*
 * Collects the package names of .apk files found anywhere under a directory, keeping only those
 * that begin with the prefix in srcQuery. getPreinstalledApks walks the tree and hands each
 * archive to getApkPackageName. That method parses the binary AndroidManifest.xml with the
 * apk-parser library and returns an empty string on any failure. The empty string never matches
 * the prefix, so unreadable archives are dropped without an error.
 */
package tv.pelvelix.classes;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipFile;

import net.dongliu.apk.parser.parser.ApkMetaTranslator;
import net.dongliu.apk.parser.parser.BinaryXmlParser;
import net.dongliu.apk.parser.parser.CompositeXmlStreamer;
import net.dongliu.apk.parser.parser.XmlTranslator;
import net.dongliu.apk.parser.struct.resource.ResourceTable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class AppInfo {

    private String srcQuery = "tv.pelvelix";

    //get package names of preinstalled apks that start with srcQuery
    public List<String> getPreinstalledApks(String path) {

        File appDir = new File(path);
        List<String> output = new ArrayList<>();
        // A missing path or a plain file yields an empty list rather than an exception.
        if (appDir.exists() && appDir.isDirectory()) {
            // The last argument makes the search recursive, so APKs in subdirectories are
            // included.
            Collection<File> preinstApks = FileUtils.listFiles(appDir, new String[]{"apk"}, true);
            for (File apk : preinstApks) {
                String pack = getApkPackageName(apk);
                if (pack.startsWith(srcQuery))
                    output.add(pack);
            }
        }
        return output;
    }


    //------------------------------ PRIVATE METHODS -------------------------------

    private String getApkPackageName(File file) {
        try (ZipFile zip = new ZipFile(file)) {
            // An archive with no manifest entry makes this throw, which ends in the empty-string
            // result below.
            byte[] manifest = IOUtils.toByteArray(zip.getInputStream(zip.getEntry("AndroidManifest.xml")));
            Locale preferredLocale = Locale.getDefault();
            XmlTranslator xmlTranslator = new XmlTranslator();
            ResourceTable resourceTable = new ResourceTable();
            ApkMetaTranslator apkMetaTranslator = new ApkMetaTranslator(resourceTable, preferredLocale);
            CompositeXmlStreamer compositeXmlStreamer = new CompositeXmlStreamer(xmlTranslator, apkMetaTranslator);
            ByteBuffer buffer = ByteBuffer.wrap(manifest);
            BinaryXmlParser binaryXmlParser = new BinaryXmlParser(buffer, resourceTable);
            binaryXmlParser.setLocale(preferredLocale);
            binaryXmlParser.setXmlStreamer(compositeXmlStreamer);

            // Parsing pushes the manifest events through the composite streamer to both
            // translators. Only apkMetaTranslator's result is read, and only after parse() has
            // returned.
            binaryXmlParser.parse();

            return apkMetaTranslator.getApkMeta().getPackageName();
        } catch (Exception e) {

        }
        return "";
    }

}
