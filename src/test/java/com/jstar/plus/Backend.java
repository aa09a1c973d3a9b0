package com.jstar.plus;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Runs the backend stand-in (stubs/backend/backend.py) on this machine with a data folder of the test's own. */
public final class Backend implements Closeable {
    private final Process process;
    private final Writer console;
    /**
     * StringBuffer because the reader thread appends while the test thread reads; each read copies
     * what has arrived so far.
     */
    private final StringBuffer log = new StringBuffer();

    private Backend(File data) throws Exception {
        // Merging stderr into stdout lets one reader capture both, and the child never blocks on
        // an unread error pipe.
        ProcessBuilder builder = new ProcessBuilder("python3", "stubs/backend/backend.py").redirectErrorStream(true);
        builder.environment().put("BACKEND_DATA", data.getAbsolutePath());
        builder.environment().put("BACKEND_CONSOLE", "1");
        process = builder.start();
        console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    log.append(line).append('\n');
                }
            } catch (Exception ignored) {
            }
        });
        // Daemon, so a reader still blocked on readLine cannot keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
        // Waits at most 100 × 50 ms = 5 s for the banner; if it never appears the loop just ends
        // and the port probe below decides.
        for (int i = 0; i < 100 && !log.toString().contains("backend stand-in"); i++) {
            Thread.sleep(50);
        }
        // A refused connection throws here, so start fails instead of handing back a backend that
        // is not listening on 8088.
        try (Socket probe = new Socket("127.0.0.1", 8088)) {
            probe.getPort();
        }
    }

    /** Starts the stand-in serving the given folder (privacy text pp.txt, JSON answers, files). */
    public static Backend start(File data) throws Exception {
        return new Backend(data);
    }

    /** Types one operator line on the stand-in's console: it goes to the device's WebSocket. */
    public void say(String line) throws Exception {
        console.write(line + "\n");
        console.flush();
    }

    /** What the stand-in logged so far (requests and WebSocket messages). */
    public String log() {
        return log.toString();
    }

    @Override
    public void close() {
        process.destroy();
    }
}
