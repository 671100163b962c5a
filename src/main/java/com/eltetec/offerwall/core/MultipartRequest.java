/*
 * Builds a multipart/form-data body from the text fields of getParams() and the files of
 * getFileParams(). getBodyContentType and getBody read the same boundary field, so the header and
 * the body of one instance always match. Here getFileParams returns null, so only text fields are
 * sent unless a subclass overrides it.
 */
package com.eltetec.offerwall.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A String request sent as multipart/form-data: the fields of getParams() and the files of
 * getFileParams().
 */
public class MultipartRequest extends StringRequest {

    /** One file part: its file name and bytes. */
    public static class FilePart {
        private final String fileName;
        private final byte[] data;

        public FilePart(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getData() {
            return data;
        }
    }

    /**
     * Fixed once per instance from the clock in milliseconds, so all parts and the header of one
     * request share it.
     */
    private final String boundary = "eltetec-" + System.currentTimeMillis();

    public MultipartRequest(int method, String url, NetworkResponse.ResponseListener<String> listener,
                            NetworkResponse.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    protected Map<String, FilePart> getFileParams() throws ApiException {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws ApiException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A field with a null value gets no part at all.
                    if (entry.getValue() == null) continue;
                    // Each part is a boundary line, its disposition header, a blank line, then the
                    // value and CRLF.
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                }
            }
            Map<String, FilePart> files = getFileParams();
            if (files != null) {
                for (Map.Entry<String, FilePart> entry : files.entrySet()) {
                    FilePart part = entry.getValue();
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.getFileName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
                    // Null data still writes the part's headers, giving an empty file part.
                    if (part.getData() != null) out.write(part.getData());
                    write(out, "\r\n");
                }
            }
            // The closing delimiter ends in "--". When both maps are null, the body is only this
            // line.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            Logger.error("multipart body: %s", e.toString());
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        // UTF-8 encoding turns non-ASCII names and values into multi-byte sequences.
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
