/* Stand-in for the map SDK's offline map unzipper (not in the served 3dmap jar). */
package com.amap.api.maps.offlinemap;

import com.amap.api.mapcore.util.ErrorReporter;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Unpacks a downloaded map zip. */
class OfflineMapUnzipper {

    /**
     * Unpacks the zip into the folder, notes its file names in the item and reports the unpacking
     * (status 1) up to 20 percent; false when the zip can't be read or written out.
     */
    static boolean unzip(String folder, String zipPath, UpdateItem item, MapDownloadManager manager) {
        try (ZipFile zip = new ZipFile(zipPath)) {
            item.files.clear();
            int done = 0;
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    FileUtils.copyInputStreamToFile(zip.getInputStream(entry), file);
                    item.files.add(entry.getName());
                }
                int percent = 20 * ++done / zip.size();
                if (percent != item.getCompleteCode()) {
                    item.setCompleteCode(percent);
                    manager.setItemStatus(item, 1, percent);
                }
            }
            return true;
        } catch (IOException e) {
            ErrorReporter.report(e, "OfflineMapUnzipper", "unzip");
            return false;
        }
    }
}
