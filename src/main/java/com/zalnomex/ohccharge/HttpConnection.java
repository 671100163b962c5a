/*
 * Sends a form-encoded POST over HTTPS and returns the response body as one string. The body is
 * built from ContentValues as key=value pairs joined by & and written as UTF-8. The reply is read
 * line by line and concatenated. A non-200 status, a malformed URL or an I/O failure yields null
 * instead of an exception.
 */
package com.zalnomex.ohccharge;

import android.content.ContentValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpConnection {
    public String postForm(String strUrl, ContentValues values) {
        StringBuffer sbParams = new StringBuffer();
        String resultLine = "";

        if (values == null) {
            sbParams.append("");
        } else {
            // isAnd turns on after the first pair only when there are two or more pairs, so {a=1,
            // b=2} gives a=1&b=2 and a single pair gives a=1 with no separator.
            boolean isAnd = false;
            String key;
            String value;
            for (Map.Entry v : values.valueSet()) {
                key = (String) v.getKey();
                value = v.getValue().toString();

                if (isAnd)
                    sbParams.append("&");

                sbParams.append(key).append("=").append(value);

                if (!isAnd) {
                    if (values.size() >= 2) {
                        isAnd = true;
                    }
                }
            }
        }

        HttpsURLConnection urlConn = null;

        try {
            URL url = new URL(strUrl);
            // The cast requires an https URL; for any other scheme it throws ClassCastException,
            // which neither catch below handles.
            urlConn = (HttpsURLConnection) url.openConnection();

            urlConn.setRequestMethod("POST");
            urlConn.setDoOutput(true);
            urlConn.setRequestProperty("Accept-Charset", "UTF-8");
            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            String strParams = sbParams.toString();

            OutputStream os = urlConn.getOutputStream();
            os.write(strParams.getBytes("UTF-8"));
            os.flush();
            os.close();

            if (urlConn.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return null;

            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "UTF-8"));

            String line;
            // readLine drops line terminators, so a two-line body "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                resultLine = resultLine + line;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Disconnects on every path, including the early null returns.
            if (urlConn != null) urlConn.disconnect();
        }

        return resultLine;
    }
}
