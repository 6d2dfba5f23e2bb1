/*
 * Sends one GET to a fixed collector: only the path and query of the given URL are used, while
 * host, port and a path prefix come from the constructor. When the host name doesn't resolve, the
 * literal address is used instead. Any exception is logged and reported as -1, and the connection
 * is always disconnected.
 */
package com.tendcloud.appcpa;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

class HttpSender {

    private final String basePath;
    private final String hostName;
    private final String hostAddress;
    private final int port;

    HttpSender(String basePath, String hostName, String hostAddress, int port) {
        this.basePath = basePath;
        this.hostName = hostName;
        this.hostAddress = hostAddress;
        this.port = port;
    }

    // Sends a GET for the url's path and query to this sender's host; returns the HTTP status, -1 when it fails.
    int send(String url) {
        HttpURLConnection connection = null;
        try {
            String host = hostName;
            try {
                InetAddress.getByName(hostName);
            } catch (UnknownHostException e) {
                host = hostAddress;
            }
            URL target = new URL("http", host, port, basePath + new URL(url).getFile());
            connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            return connection.getResponseCode();
        } catch (Exception e) {
            Logger.error("send failed: " + e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
