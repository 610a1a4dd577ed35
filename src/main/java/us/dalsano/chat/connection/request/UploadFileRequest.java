package us.dalsano.chat.connection.request;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** A chat file ("a" voice, "p" photo, "v" video) to keep on the server, sent in Base64. */
public class UploadFileRequest extends RequestParams {
    @SerializedName("file_type")
    private String fileType;
    @SerializedName("data")
    private String data;

    public UploadFileRequest(String token, String fileType, File file) throws IOException {
        api = "upload_file";
        this.token = token;
        this.fileType = fileType;
        // The buffer is sized to the file's length at this moment.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // readFully throws EOFException if the file is shorter than the buffer, so no part is
            // left unfilled.
            in.readFully(bytes);
        }
        // NO_WRAP keeps the Base64 on one line, with no newlines inside the JSON string.
        this.data = Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
