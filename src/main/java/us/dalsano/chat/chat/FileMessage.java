package us.dalsano.chat.chat;

import java.io.File;

/**
 * The file of a chat message: its id on the server, its name and type ("a" voice, "p" photo, "v"
 * video) and where it is on this device. A FILE message carries it as "fileId|name|type".
 */
public class FileMessage {
    /** 2 once the file is on the server. */
    public int uploadState;

    private String filePath;
    private final String fileId;
    private final String fileName;
    private final String fileType;
    private boolean isStart;

    public FileMessage(String filePath, String fileId, String fileType) {
        this.filePath = filePath;
        this.fileId = fileId;
        // The name is the last part of the path: "/x/a.jpg" gives "a.jpg".
        this.fileName = new File(filePath).getName();
        this.fileType = fileType;
    }

    /** Throws when the content does not have the three parts. */
    public FileMessage(String content) {
        // split drops trailing empty parts, so "id|name|" has two parts and the read of parts[2]
        // throws. On this path filePath stays null until setFilePath.
        String[] parts = content.split("\\|");
        fileId = parts[0];
        fileName = parts[1];
        fileType = parts[2];
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** The file's transfer has begun. */
    public void setStart(boolean isStart) {
        this.isStart = isStart;
    }

    /** The value of the FILE message that sends it. */
    public String toContent() {
        // The name must not contain '|', since the parsing constructor splits on every bar.
        return fileId + "|" + fileName + "|" + fileType;
    }
}
