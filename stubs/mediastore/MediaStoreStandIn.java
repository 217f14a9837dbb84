// Stand-in for the device's media store (the ContentProvider behind authority "media"), which
// Robolectric does not have: runs and tests register it with
// Robolectric.setupContentProvider(MediaStoreStandIn.class, "media"). It lists the audio, video and
// image files of one folder, reading their duration and size with Debian's ffprobe.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreStandIn extends ContentProvider {

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        String[] pairs = {"mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "wav", "audio/x-wav",
                "flac", "audio/flac", "ogg", "audio/ogg", "amr", "audio/amr", "wma", "audio/x-ms-wma",
                "mp4", "video/mp4", "m4v", "video/mp4", "mkv", "video/x-matroska", "mov", "video/quicktime",
                "avi", "video/x-msvideo", "flv", "video/x-flv", "mpeg", "video/mpeg", "mpg", "video/mpeg",
                "webm", "video/webm", "3gp", "video/3gpp", "jpg", "image/jpeg", "png", "image/png", "gif", "image/gif"};
        for (int i = 0; i < pairs.length; i += 2) {
            MIME_TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    private static File folder;

    /** The folder whose files the media store lists. */
    public static void setFolder(File dir) {
        folder = dir;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        List<String> wanted = selectionArgs == null ? null : Arrays.asList(selectionArgs);
        List<File> files = new ArrayList<>();
        File[] all = folder == null ? null : folder.listFiles();
        for (File file : all == null ? new File[0] : all) {
            String mime = mimeType(file);
            if (mime != null && mime.startsWith(kind.equals("images") ? "image/" : kind + "/")
                    && (wanted == null || wanted.contains(mime))) {
                files.add(file);
            }
        }
        files.sort(Comparator.comparingLong(File::lastModified).reversed());
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File file : files) {
            Map<String, String> info = probe(file);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.MediaColumns.DATA:
                        row[i] = file.getPath();
                        break;
                    case MediaStore.MediaColumns.SIZE:
                        row[i] = file.length();
                        break;
                    case MediaStore.MediaColumns.MIME_TYPE:
                        row[i] = mimeType(file);
                        break;
                    case MediaStore.MediaColumns.DATE_MODIFIED:
                        row[i] = file.lastModified() / 1000;
                        break;
                    case MediaStore.MediaColumns.DURATION:
                        row[i] = (long) (Double.parseDouble(info.getOrDefault("duration", "0")) * 1000);
                        break;
                    default:
                        // Other columns, which the platform provider takes from its database, get
                        // the ffprobe value of that key as text here, or "0".
                        row[i] = info.getOrDefault(projection[i], "0");
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static String mimeType(File file) {
        String name = file.getName();
        return MIME_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
    }

    /** Duration (seconds), width and height as ffprobe reads them. */
    private static Map<String, String> probe(File file) {
        Map<String, String> info = new HashMap<>();
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=duration:stream=width,height", "-of", "default=nw=1", file.getPath())
                    .redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int eq = line.indexOf('=');
                    if (eq > 0 && !line.endsWith("N/A")) {
                        info.putIfAbsent(line.substring(0, eq), line.substring(eq + 1));
                    }
                }
            }
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("ffprobe failed on " + file, e);
        }
        return info;
    }

    /** Deleting a row deletes its file, as the device's media store does. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (String path : selectionArgs == null ? new String[0] : selectionArgs) {
            File file = new File(path);
            if (folder != null && folder.equals(file.getParentFile()) && file.delete()) {
                count++;
            }
        }
        return count;
    }

    /**
     * getType, insert and update give fixed answers here (a null type, no insert, no update),
     * where the platform provider does real work.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
