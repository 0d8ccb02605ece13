/*
 * Holds a request body as bytes or as a file and writes it to an HttpURLConnection with its
 * Content-Type header. The form-encoder constructor passes the query string through the string
 * constructor to the byte constructor. writeTo sends only in-memory bodies under 1024 bytes with a
 * text/ type uncompressed, at a fixed length. Every other body is gzipped, and its uncompressed
 * length goes in a Content-Original-Length header.
 */
package com.landevia.json;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPOutputStream;

public final class HttpBody {
    private String contentType;
    private File file;
    private byte[] bytes;
    private int length;

    public HttpBody(FormEncoder encoder) {
        this("application/x-www-form-urlencoded", encoder.toQueryString());
    }

    private HttpBody(String contentType, String value) {
        // getBytes() uses the platform default charset.
        this(contentType, value.getBytes());
    }

    public HttpBody(String contentType, File file) {
        this.contentType = contentType;
        this.bytes = null;
        this.file = file;
        // The length is read once here, and the cast to int wraps for files over Integer.MAX_VALUE
        // bytes.
        this.length = (int) file.length();
    }

    private HttpBody(String contentType, byte[] bytes) {
        this.contentType = contentType;
        this.bytes = bytes;
        this.file = null;
        this.length = bytes.length;
    }

    public final void writeTo(HttpURLConnection conn) throws IOException {
        boolean gzip = false;
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        // File bodies, and byte bodies of 1024 bytes or more, are always compressed.
        if (this.bytes == null || this.bytes.length >= 1024) {
            gzip = true;
        }
        // only small in-memory text bodies are sent uncompressed
        if (!gzip && !this.contentType.startsWith("text/")) {
            gzip = true;
        }
        if (gzip) {
            conn.setRequestProperty("Content-Encoding", "gzip");
            conn.setRequestProperty("Content-Original-Length", String.valueOf(this.length));
        } else {
            // A fixed length is set only when sending uncompressed, because the gzip output size
            // is not known in advance.
            conn.setFixedLengthStreamingMode(this.length);
        }
        OutputStream outputStream = conn.getOutputStream();
        try {
            if (gzip) {
                // Wrapping the connection stream means the close in the finally block also writes
                // the gzip trailer.
                outputStream = new GZIPOutputStream(outputStream);
            }
            if (this.bytes != null) {
                outputStream.write(this.bytes, 0, this.bytes.length);
            } else {
                FileInputStream fis = new FileInputStream(this.file);
                try {
                    Utils.copy(fis, outputStream);
                } finally {
                    // The file stream is closed even if copying throws.
                    fis.close();
                }
            }
            outputStream.flush();
        } finally {
            outputStream.close();
        }
    }
}
