/*
 * Overrides JsonPostTask's content type and body writing; the connection, response reading and
 * callback stay in JsonPostTask. Each part starts with a boundary line, its headers and a blank
 * line, and the body closes with the boundary followed by "--".
 */
package com.garterex.mycity.webservices.task;

import com.garterex.mycity.callback.OnStringPairReadyListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * POSTs execute(url, json) as multipart/form-data: the JSON in the text part "json" and, unless
 * filePath is "", the file in the part "file". The listener gets the body and the file path.
 */
public class MultipartUploadTask extends JsonPostTask {

    /**
     * Separates the parts; it must not occur inside the JSON or the file's bytes.
     */
    private static final String BOUNDARY = "----MyCityFormBoundary7MA4YWxkTrZu0gW";
    private final String filePath;

    public MultipartUploadTask(OnStringPairReadyListener listener, String filePath) {
        // Passes the file path as the task's id, so the listener receives it next to the response
        // body.
        super(null, listener, filePath);
        this.filePath = filePath;
    }

    @Override
    protected String contentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    protected void writeBody(OutputStream out, String json) throws IOException {
        write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"json\"\r\n"
                + "Content-Type: application/json; charset=UTF-8\r\n\r\n" + json + "\r\n");
        // An empty path sends the JSON part alone.
        if (!filePath.equals("")) {
            File file = new File(filePath);
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            FileInputStream in = new FileInputStream(file);
            try {
                // The file's bytes go out unchanged after its part headers.
                copy(in, out);
            } finally {
                in.close();
            }
            // The CRLF ends the file part before the closing delimiter.
            write(out, "\r\n");
        }
        // The trailing "--" marks the last boundary, so the server stops reading parts.
        write(out, "--" + BOUNDARY + "--\r\n");
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }
}
