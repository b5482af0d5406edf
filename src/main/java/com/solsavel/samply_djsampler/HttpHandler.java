package com.solsavel.samply_djsampler;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Plain HTTP GET. lastResponseCode holds the status of the last call, -1 when there was no answer.
 */
public class HttpHandler {

    public int lastResponseCode;

    /**
     * Returns the body, the error body for an error status, or null when the server can't be
     * reached.
     */
    public String makeServiceCall(String reqUrl) {
        lastResponseCode = -1;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("GET");
            lastResponseCode = conn.getResponseCode();
            InputStream in = lastResponseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) return "";
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            in.close();
            return body;
        } catch (IOException e) {
            Log.e("Samply", "makeServiceCall: " + reqUrl, e);
            return null;
        }
    }
}
