/*
 * Blocking HTTP helpers over HttpURLConnection for callers that want a response body as a string.
 * POST sends the buildQuery output as a form-encoded body, and GET appends it after a "?"; both
 * use 30-second connect and read timeouts. Each returns the body only for status 200 and logs the
 * call under the caller's tag. Any other status, or any exception, gives null, because exceptions
 * are caught and printed rather than thrown. getContentLength opens a connection only to read the
 * reported length.
 */
package com.welrilio.sdk.net;

import android.text.TextUtils;

import com.welrilio.sdk.utils.LogUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpUtils {

    public static String httpPost(String tag, String url, Map<String, String> requestData) {
        // Stays null unless the status is 200 and the body was read.
        String ret = null;
        HttpURLConnection connection = null;
        InputStreamReader in = null;
        try {
            // The log shows the raw map before encoding.
            String logHeader = "\norigin:[" + tag + "]\nurl:[" + url + "]\ntype:[POST]\nparams:[" + requestData + "]\n";
            // A null map sends an empty body.
            String params = requestData != null ? buildQuery(requestData, "UTF-8") : "";
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setConnectTimeout(1000 * 30);
            connection.setReadTimeout(1000 * 30);

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Charset", "utf-8");

            // writeBytes keeps only the low byte of each char. URLEncoder output is ASCII, so the
            // encoded params pass through intact.
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            dos.writeBytes(params);
            dos.flush();
            dos.close();

            // Reading the status waits for the response, and a read timeout surfaces here as an
            // exception caught below.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(in);
                StringBuffer strBuffer = new StringBuffer();
                String line = null;
                // readLine drops line breaks, so a body of "a\nb" is returned as "ab".
                while ((line = bufferedReader.readLine()) != null) {
                    strBuffer.append(line);
                }
                ret = strBuffer.toString();
                LogUtils.info(logHeader + "result:[" + ret + "]");
            } else {
                LogUtils.error(logHeader + "result:[connect failed, the response code is " + responseCode + "]");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * 对 query 部分进行编码
     * Build the query string to be appended to the URL
     *
     * @param params The parameter collection
     * @param encoding The encoding to use for each key-value pair
     * @return query a query string of the format: k1=v1&k2=v2&...
     * @throws java.io.UnsupportedEncodingException
     */
    public static String buildQuery(Map<String, String> params, String encoding)
            throws UnsupportedEncodingException {

        // Pairs with a null or empty key or value are skipped, keys and values are URL-encoded,
        // and "&" goes only between kept pairs. For example, {q="a b", x=""} yields "q=a+b". The
        // order follows the map's key iteration.
        StringBuilder query = new StringBuilder();
        Set<String> keys = params.keySet();
        for (Iterator<String> iter = keys.iterator(); iter.hasNext(); ) {
            String key = iter.next();
            String value = params.get(key);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                key = URLEncoder.encode(key, encoding);
                value = URLEncoder.encode(value, encoding);
                if (query.length() > 0) {
                    query.append("&");
                }
                query.append(key).append("=").append(value);
            }
        }
        return query.toString();
    }

    public static String httpGet(String tag, String url, Map<String, String> requestData) {
        String ret = null;
        HttpURLConnection connection = null;
        InputStreamReader in = null;
        try {
            String params = requestData != null ? buildQuery(requestData, "UTF-8") : "";
            // The "?" is appended even for empty params, so with a null map a base URL of /p
            // becomes /p?.
            String fullUrl = url + "?" + params;
            String logHeader = "\norigin:[" + tag + "]\ntype:[GET]\nurl:[" + fullUrl + "]\n";

            URL u = new URL(fullUrl);
            connection = (HttpURLConnection) u.openConnection();
            connection.setConnectTimeout(1000 * 30);
            connection.setReadTimeout(1000 * 30);

            // No method is set, so the connection uses GET, and reading the status sends the
            // request.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(in);
                StringBuffer strBuffer = new StringBuffer();
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    strBuffer.append(line);
                }
                ret = strBuffer.toString();
                LogUtils.info(logHeader + "result:[" + ret + "]");
            } else {
                LogUtils.error(logHeader + "result:[connect failed, the response code is " + responseCode + "]");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return ret;
    }

    /**
     * 获取资源 content length
     *
     * @param url 资源链接
     * @return content length
     */
    public static int getContentLength(String url) {
        HttpURLConnection conn = null;
        // Stays 0 when an exception is caught. A response without a length header gives -1 from
        // getContentLength instead.
        int length = 0;
        try {
            URL resourceUrl = new URL(url);
            conn = (HttpURLConnection) resourceUrl.openConnection();
            conn.setConnectTimeout(1000 * 30);
            conn.setReadTimeout(1000 * 30);
            // Only the headers are used; the body is never read before disconnect.
            conn.connect();
            length = conn.getContentLength();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return length;
    }
}
