/*
 * Extracts a zip archive into a folder and rejects any entry whose resolved path would fall
 * outside that folder, such as a name with ../ segments.
 */
package com.velroto.superyellowpage.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /** Unzips every entry of zip into folderPath; entries may not leave that folder. */
    public static void upZipFile(File zip, String folderPath) throws IOException {
        File dest = new File(folderPath);
        // The trailing separator makes the prefix check exact: with a target of /data/pkg, a
        // sibling such as /data/pkg2/a would otherwise pass startsWith.
        String destPath = dest.getCanonicalPath() + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made for every file because an archive need not list
                // directory entries before the files inside them. An exception stops extraction
                // but leaves files already written in place.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    FileUtil.copy(zipFile.getInputStream(entry), os);
                } finally {
                    os.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
