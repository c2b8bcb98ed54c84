/*
 * Writes a zip file entry by entry. createZip opens the archive, add copies one file in as an
 * entry, and close must follow the last add to finish the archive.
 */
package app.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static ZipWriter createZip(String zipPath) throws IOException {
        return new ZipWriter(new ZipOutputStream(new FileOutputStream(zipPath)));
    }

    public static class ZipWriter {
        private final ZipOutputStream out;

        ZipWriter(ZipOutputStream out) {
            this.out = out;
        }

        /**
         * The entry is named by the file name alone, or by the whole path when keepPath is true.
         */
        public void add(String filePath, boolean keepPath) throws IOException {
            File file = new File(filePath);
            // For example, "logs/app.log" is stored as "app.log" unless keepPath is true.
            out.putNextEntry(new ZipEntry(keepPath ? filePath : file.getName()));
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[4096];
                int read;
                // Copies in 4096-byte chunks until read returns -1 at end of file.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            // Each entry is closed before the next putNextEntry.
            out.closeEntry();
        }

        public void close() throws IOException {
            // Closing the stream writes the zip's central directory; without it the archive is
            // incomplete.
            out.close();
        }
    }
}
