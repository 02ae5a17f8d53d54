/*
 * Uploads one local file to a URL as a multipart/form-data POST and returns the server's reply as
 * text. uploadFile writes the part header, streams the file through copy, closes the part with the
 * end boundary, and reads the reply back through copy. Any failure is logged and reported as null
 * rather than thrown.
 */
package com.tortaVia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

public class kmgHttpFileUpload {
    /**
     * POSTs file as multipart/form-data (field "upfile") to url and returns the reply body,
     * or null when the upload fails.
     */
    public static String uploadFile(File file, String url) {
        // A random boundary makes it unlikely that the boundary text appears inside the file
        // bytes, where it would end the part early.
        String boundary = "----kmg" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (type == null) {
                type = "application/octet-stream";
            }
            // A double quote would end the filename parameter in the header, so quotes are
            // dropped.
            String name = file.getName().replace("\"", "");
            OutputStream out = conn.getOutputStream();
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"upfile\"; filename=\"" + name + "\"\r\n"
                    + "Content-Type: " + type + "\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();

            // Throws for an error status, and the catch below turns that into a null return.
            InputStream reply = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                copy(reply, body);
            } finally {
                reply.close();
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            kmgLog.e("kmgHttpFileUpload", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Copies until end of stream. Neither stream is closed here; the callers close both.
     */
    public static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
