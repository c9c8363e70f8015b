package com.ys.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs a command line without a shell: cmd[0] is the program, the rest its arguments.
 */
public class ExecuteShellCommand {

    /**
     * Waits for the program to end and returns what it printed (stdout and stderr together).
     */
    public static String execute(String[] cmd) throws IOException {
        // stderr is merged into stdout so there is one stream to read, and the process cannot
        // stall on a full, unread stderr pipe.
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        byte[] out;
        try (InputStream in = process.getInputStream()) {
            // Read to the end before waitFor. Waiting first could block forever once the output
            // pipe fills.
            out = in.readAllBytes();
        }
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller. The process may still be running.
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while waiting for " + cmd[0], e);
        }
        // Decoded as UTF-8 whatever the platform charset is.
        return new String(out, StandardCharsets.UTF_8);
    }
}
