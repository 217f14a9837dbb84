// Stand-in for the FFmpegCommand library's run callback: an open class whose methods do nothing,
// so callers override only the events they care about.
package com.coder.ffmpeg.call;

public class CommonCallBack {

    /** The command was started. */
    public void onStart() {
    }

    /** Progress of the running command (not reported by the stand-in's runner). */
    public void onProgress(int progress, long pts) {
    }

    /** The run was stopped before it ended (the calling thread was interrupted). */
    public void onCancel() {
    }

    /** The command ended with exit code 0. */
    public void onComplete() {
    }

    /** The command ended with a non-zero exit code; msg holds the last lines ffmpeg printed. */
    public void onError(int code, String msg) {
    }
}
