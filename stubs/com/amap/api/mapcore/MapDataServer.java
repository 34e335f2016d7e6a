/* Stand-in for the map data server (can't be had): serves one offline map data document over HTTP on this machine. */
package com.amap.api.mapcore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

/**
 * Answers every GET with the offline map data it was given (the JSON of offlinemap3.png: a "version" and
 * its "provinces"). Point {@link MapCoreConfig#offlineDataUrl} at {@link #getUrl()}.
 */
public class MapDataServer implements Runnable {
    private final ServerSocket socket;
    private volatile byte[] data;

    public MapDataServer(String json) throws IOException {
        setData(json);
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "MapDataServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** Replaces the data served, e.g. with a new version. */
    public void setData(String json) throws IOException {
        data = json.getBytes("UTF-8");
    }

    public String getUrl() throws IOException {
        return new URL("http", socket.getInetAddress().getHostAddress(), socket.getLocalPort(), "/offlinemap").toString();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    // request line and headers: every request gets the data
                }
                byte[] body = data;
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                        + body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                out.write(body);
                out.flush();
            } catch (IOException e) {
                // closed, or a client that went away
            }
        }
    }

    public void close() throws IOException {
        socket.close();
    }
}
