/*
 * Builds one multipart/form-data POST on a single HttpURLConnection. The constructor opens the
 * connection and its output stream. addFormField and addFilePart each append one part, marked by
 * the shared boundary, and finish writes the closing delimiter and reads the reply. Text goes
 * through the PrintWriter, while file bytes go straight into the same OutputStream, so the writer
 * is flushed before the stream is used directly. All parts must be added before finish, which
 * closes the writer.
 */
package com.dortevel.master.calc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts text fields and files to a URL as multipart/form-data and returns the reply body.
 */
public class MultipartUploader {
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartUploader(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The boundary is "===", the current time in milliseconds, then "===" again; its text must
        // not occur inside any part's content.
        boundary = "===" + System.currentTimeMillis() + "===";
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        // Request properties are set before getOutputStream, because that call connects and they
        // can no longer be changed afterwards.
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        outputStream = httpConn.getOutputStream();
        // PrintWriter auto-flush reacts only to println, printf and format, so the append calls in
        // the methods below need their own flush.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: application/octet-stream").append(LINE_FEED);
        writer.append(LINE_FEED);
        // Flushing here puts the part headers on the stream ahead of the file bytes, which are
        // written directly to outputStream.
        writer.flush();

        InputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }
        writer.append(LINE_FEED);
        writer.flush();
    }

    /** Ends the request and returns the reply; a status other than 200 throws. */
    public String finish() throws IOException {
        // The closing delimiter is the boundary with "--" on both sides. Closing the writer also
        // closes outputStream, which ends the request body.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        // Any status other than 200, even another 2xx code, disconnects and throws.
        int status = httpConn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            throw new IOException("Server returned status " + status);
        }
        StringBuilder response = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
        String line;
        // readLine drops line breaks, so a reply of several lines comes back joined into one
        // string.
        while ((line = reader.readLine()) != null) {
            response.append(line);
        }
        reader.close();
        httpConn.disconnect();
        return response.toString();
    }
}
