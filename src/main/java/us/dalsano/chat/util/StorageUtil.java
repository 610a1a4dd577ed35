package us.dalsano.chat.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Where the chat files (photos, videos, voice) of a conversation are kept on this device: one
 * record per partner, files/chat_files/&lt;userId&gt;, holding a line "fileId|path" per file.
 */
public class StorageUtil {

    /**
     * A path may itself contain "|": everything after the first "fileId|" is the path.
     */
    private static final String SEPARATOR = "|";

    private static File getRecordFile(Context context, String userId) {
        return new File(new File(context.getFilesDir(), "chat_files"), userId);
    }

    /**
     * A missing record, or one that cannot be read, yields no lines.
     */
    private static List<String> readLines(File record) {
        List<String> lines = new ArrayList<>();
        if (record.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(record))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            } catch (IOException e) {
                LogUtils.e("StorageUtil", "read " + record + ": " + e.getMessage());
            }
        }
        return lines;
    }

    /** The local path of a chat file, or "" when it is not on this device (or the partner is not known). */
    public static String getFilePathByUserIdAndFileId(Context context, String userId, String fileId) {
        if (userId == null) {
            return "";
        }
        for (String line : readLines(getRecordFile(context, userId))) {
            // Matching "fileId|" rather than fileId keeps "12" from matching a line of "123".
            if (line.startsWith(fileId + SEPARATOR)) {
                return line.substring(fileId.length() + SEPARATOR.length());
            }
        }
        return "";
    }

    /** Forgets the local path of a chat file. */
    public static void removeLineInFile(Context context, String userId, String fileId) {
        File record = getRecordFile(context, userId);
        List<String> lines = readLines(record);
        // Rewrites the record only when a line was removed, so an unreadable record is never
        // overwritten.
        if (lines.removeIf(line -> line.startsWith(fileId + SEPARATOR))) {
            try (FileWriter writer = new FileWriter(record)) {
                for (String line : lines) {
                    // Each kept line ends in "\n".
                    writer.write(line + "\n");
                }
            } catch (IOException e) {
                LogUtils.e("StorageUtil", "write " + record + ": " + e.getMessage());
            }
        }
    }
}
