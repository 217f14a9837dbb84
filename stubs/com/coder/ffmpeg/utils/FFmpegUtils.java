// Stand-in for the FFmpegCommand library's command builder: each method returns the argument
// array (program name first) that makes ffmpeg do the named job; FFmpegCommand.runCmd runs it.
// Output codecs follow the output file's extension (ffmpeg's defaults for that format).
package com.coder.ffmpeg.utils;

import java.util.Locale;

public class FFmpegUtils {

    private FFmpegUtils() {
    }

    /** Converts an audio file to the format named by dst's extension. */
    public static String[] transformAudio(String src, String dst) {
        return new String[]{"ffmpeg", "-i", src, "-vn", dst};
    }

    /** Converts a video file to the container named by dst's extension. */
    public static String[] transformVideo(String src, String dst) {
        return new String[]{"ffmpeg", "-i", src, dst};
    }

    /** Writes the audio of a video file to dst, encoded for dst's extension. */
    public static String[] extractAudio(String src, String dst) {
        return new String[]{"ffmpeg", "-i", src, "-vn", dst};
    }

    /** Keeps the audio from startMs to endMs (milliseconds). */
    public static String[] cutAudio(String src, int startMs, int endMs, String dst) {
        return cutAudio(src, millisToSeconds(startMs), millisToSeconds(endMs), dst);
    }

    /** Keeps the audio from start to end, each "hh:mm:ss" (any time form ffmpeg reads). */
    public static String[] cutAudio(String src, String start, String end, String dst) {
        return new String[]{"ffmpeg", "-ss", start, "-to", end, "-i", src, "-vn", dst};
    }

    /** Keeps the video from startS to endS (seconds). */
    public static String[] cutVideo(String src, int startS, int endS, String dst) {
        return new String[]{"ffmpeg", "-ss", String.valueOf(startS), "-to", String.valueOf(endS),
                "-i", src, dst};
    }

    /** Turns the video from startS to endS (seconds) into a looping GIF, 10 frames a second, 320 wide. */
    public static String[] video2Gif(String src, int startS, int endS, String dst) {
        return new String[]{"ffmpeg", "-ss", String.valueOf(startS), "-to", String.valueOf(endS),
                "-i", src,
                "-filter_complex", "[0:v]fps=10,scale=320:-1:flags=lanczos,split[a][b];[a]palettegen[p];[b][p]paletteuse",
                "-loop", "0", dst};
    }

    /** Plays both audio files at once into dst, as long as the longer one. */
    public static String[] mixAudio(String first, String second, String dst) {
        return new String[]{"ffmpeg", "-i", first, "-i", second,
                "-filter_complex", "[0:a][1:a]amix=inputs=2:duration=longest[a]",
                "-map", "[a]", dst};
    }

    /** Joins the second audio file after the first into dst. */
    public static String[] concatAudio(String first, String second, String dst) {
        return new String[]{"ffmpeg", "-i", first, "-i", second,
                "-filter_complex", "[0:a][1:a]concat=n=2:v=0:a=1[a]",
                "-map", "[a]", dst};
    }

    /** 12345 ms -> "12.345" (seconds, as ffmpeg reads a time). */
    private static String millisToSeconds(int ms) {
        return String.format(Locale.ROOT, "%d.%03d", ms / 1000, ms % 1000);
    }
}
