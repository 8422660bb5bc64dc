/*
 * Sends one file as a single-part multipart/form-data POST over plain HttpURLConnection and
 * returns the response body as a UTF-8 string. Every failure path collapses to the FAILURE marker
 * string: a missing file, an I/O error or a non-200 status. Callers therefore compare the result
 * against that marker instead of catching exceptions. The call blocks until the reply arrives, so
 * it must run off the main thread.
 */
package com.calvario.yyt.core;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 图片上传：把一个文件以multipart/form-data POST到给定地址。
 */
public class FileImageUpload {

    /**
     * Milliseconds, applied to connecting and to each read.
     */
    private static final int TIME_OUT = 10 * 1000;
    private static final String CHARSET = "UTF-8";
    /** 上传文件的表单字段名 */
    private static final String FILE_FIELD = "upfile";
    /** 失败标志，调用方据此判断 */
    private static final String FAILURE = "0";

    /**
     * 上传文件，返回服务器的应答正文；文件不存在、连接失败或状态码不是200时返回"0"。
     * 须在后台线程调用。
     */
    public static String uploadFile(File file, String requestURL) {
        HttpURLConnection conn = null;
        try {
            if (file == null || !file.isFile()) {
                return FAILURE;
            }
            // A random UUID makes it practically impossible for the boundary to occur inside the
            // file bytes.
            String boundary = UUID.randomUUID().toString();
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            URL url = new URL(requestURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            StringBuilder head = new StringBuilder();
            // The part header is --boundary, then the disposition naming the field and the file,
            // then a content type, then a blank line before the raw bytes.
            head.append(twoHyphens).append(boundary).append(lineEnd);
            head.append("Content-Disposition: form-data; name=\"").append(FILE_FIELD)
                    .append("\"; filename=\"").append(file.getName()).append("\"").append(lineEnd);
            head.append("Content-Type: application/octet-stream; charset=").append(CHARSET).append(lineEnd);
            head.append(lineEnd);
            dos.write(head.toString().getBytes(CHARSET));
            InputStream is = new FileInputStream(file);
            try {
                byte[] bytes = new byte[4096];
                int len;
                while ((len = is.read(bytes)) != -1) {
                    dos.write(bytes, 0, len);
                }
            } finally {
                is.close();
            }
            // A CRLF ends the file part and --boundary-- closes the body; without that closing
            // marker the server cannot tell where the last part stops.
            dos.write(lineEnd.getBytes(CHARSET));
            dos.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes(CHARSET));
            dos.flush();
            dos.close();

            // Any status other than 200, including 201 or a redirect, counts as failure, and the
            // body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return FAILURE;
            }
            InputStream input = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = input.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                input.close();
            }
            return out.toString(CHARSET);
        } catch (Exception e) {
            e.printStackTrace();
            return FAILURE;
        } finally {
            // The connection is released on every path, including the early returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
