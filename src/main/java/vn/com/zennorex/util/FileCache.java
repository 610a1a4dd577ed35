/*
 * Stores byte records as files in one directory, one file per key: put writes the whole record and
 * get reads it all back. I/O failures are logged, not thrown.
 */
package vn.com.zennorex.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Records kept as files named by their key in DataDirectory (which ends with a separator). */
public class FileCache {
    public static String DataDirectory = System.getProperty("java.io.tmpdir") + File.separator;

    public static void put(String key, Data data) {
        // The key is joined to the directory path as given, and FileOutputStream truncates an
        // existing file, so a second put under a key replaces the record.
        try (OutputStream out = new FileOutputStream(DataDirectory + key)) {
            out.write(data.b);
        } catch (IOException ex) {
            Util.addErrorLog(ex);
        }
    }

    /** Null when no record is kept under the key. */
    public static byte[] get(String key) {
        File file = new File(DataDirectory + key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read reports end of stream (-1).
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } catch (IOException ex) {
            Util.addErrorLog(ex);
            // A read failure gives null, the same as a missing record.
            return null;
        }
    }
}
