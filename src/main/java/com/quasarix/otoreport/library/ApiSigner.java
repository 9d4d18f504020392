package com.quasarix.otoreport.library;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts a request's fields to the server as a form and reads its JSON reply.
 */
public class ApiSigner {
    /**
     * Returns the reply as a JSONObject, or null when the call or the parse fails. A null value is
     * sent as an empty field.
     */
    public JSONObject send(String url, Map data) {
        try {
            StringBuilder form = new StringBuilder();
            for (Object entry : data.entrySet()) {
                Map.Entry field = (Map.Entry) entry;
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(String.valueOf(field.getKey()), "UTF-8")).append('=')
                        .append(field.getValue() == null ? "" : URLEncoder.encode(field.getValue().toString(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
            } finally {
                connection.disconnect();
            }
            return new JSONObject(reply.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
