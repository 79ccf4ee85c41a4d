package com.drarivio.ebookconverter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The conversion server stand-in from stubs/server, run as its own program on a free port with the
 * certificate the build made; the app's host setting points at it.
 */
class StandIn {
    private final Process process;
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    StandIn(String script) throws Exception {
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/test-classes",
                "standin.ConversionServer", "0", "target/server.p12", "secret", script).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String first = out.readLine();
        String host = first.substring(first.lastIndexOf('/') + 1);
        System.setProperty("converter.www2", host);
        System.setProperty("converter.www1", host);
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) log.add(line);
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** The upload lines the stand-in printed, waiting a little for the ones on their way. */
    List<String> uploads(int count) throws InterruptedException {
        for (int i = 0; i < 50 && log.size() < count; i++) Thread.sleep(100);
        return new ArrayList<>(log);
    }

    void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
