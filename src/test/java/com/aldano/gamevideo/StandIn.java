/*
 * Runs StandIn's server as a child process and gives tests direct access to it. restart replaces
 * any running process, waits for the port it reports in the log, and points the JVM's HTTP proxy
 * properties at it. stop finds the process again through the standin.pid property. sms and api
 * read the same log and use the same port.
 */
package com.aldano.gamevideo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;

/**
 * Runs the server stand-in (stubs/server/server.js) for the tests and points the JVM's proxy
 * setting at it, so the app reaches it under the addresses its code names.
 */
public final class StandIn {

    /**
     * This file is truncated on each start, so it holds only the current process's output, which
     * restart and sms read.
     */
    private static final File LOG = new File("target/standin.log");

    private StandIn() {
    }

    /** Starts a stand-in with its seed data (a running one is stopped first, so its state is fresh). */
    public static int restart() throws Exception {
        return restart(null);
    }

    /** As restart(), seeded from the given data file (null = stubs/server/data.json). */
    public static int restart(File data) throws Exception {
        stop();
        ProcessBuilder pb = data == null
                ? new ProcessBuilder("node", "stubs/server/server.js", "0")
                : new ProcessBuilder("node", "stubs/server/server.js", "0", data.getPath());
        pb.redirectErrorStream(true).redirectOutput(LOG);
        Process p = pb.start();
        System.setProperty("standin.pid", String.valueOf(p.pid()));
        long end = System.currentTimeMillis() + 10000;
        // Polls the log every 20 ms for up to 10 s. The first line must report the address: a line
        // ending in :41234 gives port 41234.
        while (System.currentTimeMillis() < end) {
            List<String> lines = Files.readAllLines(LOG.toPath());
            if (!lines.isEmpty() && lines.get(0).startsWith("listening 127.0.0.1:")) {
                String port = lines.get(0).substring("listening 127.0.0.1:".length()).trim();
                // From here on, HTTP requests handled by the JVM's default proxy selection go to
                // this port, whatever their host.
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", port);
                return Integer.parseInt(port);
            }
            Thread.sleep(20);
        }
        throw new IllegalStateException("stand-in did not start: " + Files.readAllLines(LOG.toPath()));
    }

    public static void stop() {
        String pid = System.getProperty("standin.pid");
        if (pid != null) {
            ProcessHandle.of(Long.parseLong(pid)).ifPresent(p -> {
                p.destroy();
                // destroy only asks the process to stop; join blocks until it has exited, so two
                // servers never overlap.
                p.onExit().join();
            });
            System.clearProperty("standin.pid");
        }
    }

    /** The last SMS code the stand-in sent to this phone. */
    public static String sms(String phone) throws Exception {
        String code = null;
        // Scans the whole log, and later lines overwrite code, so the last code for the phone
        // wins. The result is null if no code was sent since the last restart.
        for (String line : Files.readAllLines(LOG.toPath())) {
            if (line.startsWith("SMS " + phone + " ")) {
                code = line.substring(("SMS " + phone + " ").length()).trim();
            }
        }
        return code;
    }

    /**
     * Asks the stand-in directly (as the app would, through the proxy) and returns the reply's
     * envelope, e.g. api("http://gvapi.example/video/video_detail", "vid", "1001", "uid", "10001").
     */
    public static JSONObject api(String url, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        // Reads params as name/value pairs, and an odd last name is dropped. Values are
        // URL-encoded but names are not, so ("a","1 2","b","") gives a=1+2&b=.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // This needs a prior restart: without http.proxyPort, parseInt(null) throws
        // NumberFormatException.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1",
                Integer.parseInt(System.getProperty("http.proxyPort"))));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A status of 400 or above makes getInputStream throw IOException instead of returning the
        // body.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
