// Stand-in for the FFmpegCommand library's native runner: instead of an ffmpeg built into the app,
// it runs the system's ffmpeg program (found on PATH) with the given arguments.
package com.coder.ffmpeg.jni;

import com.coder.ffmpeg.call.CommonCallBack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

public class FFmpegCommand {

    /** How many of ffmpeg's last output lines go into the error message. */
    private static final int ERROR_LINES = 10;

    private FFmpegCommand() {
    }

    /**
     * Runs {@code args} (args[0] is the program, "ffmpeg") and blocks until it ends. The callback
     * is called on the calling thread: onStart, then onComplete on exit code 0 or
     * onError(exit code, last output lines) otherwise; onCancel if the thread is interrupted.
     */
    public static void runCmd(String[] args, CommonCallBack callback) {
        CommonCallBack cb = callback != null ? callback : new CommonCallBack();
        Process process;
        try {
            process = new ProcessBuilder(Arrays.asList(args)).redirectErrorStream(true).start();
        } catch (IOException | RuntimeException e) {
            cb.onError(-1, String.valueOf(e.getMessage()));
            return;
        }
        // onProgress is never called here, unlike the library, which reports progress while the
        // command runs.
        cb.onStart();
        Deque<String> lastLines = new ArrayDeque<>();
        try {
            // Nothing is typed to ffmpeg: closing its input means it never waits on a question.
            process.getOutputStream().close();
            // Output is read to the end so the process can never block on a full pipe.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (lastLines.size() == ERROR_LINES) {
                        lastLines.removeFirst();
                    }
                    lastLines.addLast(line);
                }
            }
            int exitCode = process.waitFor();
            if (exitCode == 0) {
                cb.onComplete();
            } else {
                cb.onError(exitCode, String.join("\n", lastLines));
            }
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            cb.onCancel();
        } catch (IOException e) {
            process.destroy();
            cb.onError(-1, String.valueOf(e.getMessage()));
        }
    }
}
