package com.obreto.zhuanhuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.alipay.sdk.app.PayTask;
import com.obreto.zhuanhuan.account.UserManager;
import com.obreto.zhuanhuan.loginAndVip.ui.RegisterActivity;
import com.obreto.zhuanhuan.loginAndVip.ui.VipActivity;
import mediastore.MediaStoreStandIn;

/**
 * Runs the app the way a phone would under Robolectric: the backend stand-in on a loopback port,
 * the main looper driven while background work finishes, the activities that the app starts
 * launched in turn, and each screen drawn to target/screens.
 */
public final class AppRun {

    /**
     * Started once and kept for later calls.
     */
    private static BackendServer backend;

    private AppRun() {
    }

    /**
     * Starts the backend stand-in once and points the app's API base at it. Call it before the
     * Application is created (a @BeforeClass), since App reads the address in onCreate.
     */
    public static BackendServer backend() throws IOException {
        if (backend == null) {
            // Port 0 lets the system choose a free port.
            backend = BackendServer.start(0);
        }
        // Set on every call, even when the server already runs, so each test finds the address.
        System.setProperty("api.base.url", backend.getBaseUrl());
        System.setProperty("wechat.api.base.url", backend.getBaseUrl());
        return backend;
    }

    /**
     * Installs the WeChat app stand-in on this test's host: WeChat's package, whose metadata names
     * the stand-in as the class that takes payments.
     */
    public static void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                com.tencent.mm.plugin.base.stub.WXEntryActivity.class.getName());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** Opens WeChat with the request the app just sent, then the app's entry activity with its answer. */
    public static void answerInWechat() {
        launch(awaitStarted(10000));
        launch(awaitStarted(10000));
    }

    /**
     * Registers the media-store stand-in over a fresh folder, so the picker's loaders list the
     * files a run makes there.
     */
    public static File mediaFolder() throws IOException {
        File dir = java.nio.file.Files.createTempDirectory("media").toFile();
        MediaStoreStandIn.setFolder(dir);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        return dir;
    }

    /** Makes a media file with ffmpeg from lavfi sources, e.g. "sine=frequency=440:duration=3". */
    public static File ffmpeg(File out, String... sources) throws IOException, InterruptedException {
        // -y overwrites an existing file; -v error keeps the output to errors only.
        java.util.List<String> command = new java.util.ArrayList<>(java.util.Arrays.asList("ffmpeg", "-y", "-v", "error"));
        for (String source : sources) {
            // Each source is its own lavfi input, so a picture and a tone are muxed into one file.
            command.addAll(java.util.Arrays.asList("-f", "lavfi", "-i", source));
        }
        if (out.getName().endsWith(".mp4")) {
            // -shortest ends the file with its shortest input.
            command.addAll(java.util.Arrays.asList("-pix_fmt", "yuv420p", "-shortest"));
        }
        command.add(out.getPath());
        Process process = new ProcessBuilder(command).inheritIO().start();
        // A non-zero exit, such as a source ffmpeg rejects, fails the setup.
        if (process.waitFor() != 0) {
            throw new IOException("ffmpeg could not make " + out);
        }
        return out;
    }

    /** A few seconds of tone. */
    public static File tone(File out, int seconds) throws IOException, InterruptedException {
        return ffmpeg(out, "sine=frequency=440:duration=" + seconds);
    }

    /** A few seconds of test pattern with a tone. */
    public static File video(File out, int seconds) throws IOException, InterruptedException {
        return ffmpeg(out, "testsrc=size=320x240:rate=25:duration=" + seconds, "sine=frequency=440:duration=" + seconds);
    }

    /**
     * Registers an account on the register screen, then buys the lifetime plan on the VIP screen
     * with Alipay, after this test's own call set the billing stand-in to answer paid.
     */
    public static void registerAndBuyVip(String account) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.account_edit)).setText(account);
        ((EditText) register.findViewById(R.id.password_edit)).setText("secret123");
        ((EditText) register.findViewById(R.id.confirm_password_edit)).setText("secret123");
        register.findViewById(R.id.agreement_layout).performClick();
        register.findViewById(R.id.register_button).performClick();
        // The register screen finishes on success; otherwise this times out after 10 s.
        idleUntil(register::isFinishing, 10000);

        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        TextView open = vip.findViewById(R.id.tv_open_vip);
        // Waits until the plan text has loaded before paying.
        idleUntil(() -> open.getText().toString().contains("开通VIP"), 10000);
        PayTask.setTestResultStatus("9000");
        try {
            vip.findViewById(R.id.iv_ali_pay).performClick();
            open.performClick();
            idleUntil(vip::isFinishing, 10000);
        } finally {
            // Cleared in every case, so later tests do not get a paid answer.
            PayTask.setTestResultStatus(null);
        }
        if (!UserManager.getInstance().isVip()) {
            throw new AssertionError("the purchase did not make " + account + " a VIP");
        }
    }

    /** A media file's duration in seconds, as ffprobe reads it. */
    public static double duration(File file) throws IOException, InterruptedException {
        return Double.parseDouble(ffprobe(file, "format=duration"));
    }

    /** One ffprobe entry of a media file, e.g. "format=format_name" or "stream=width". */
    public static String ffprobe(File file, String entry) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entry,
                "-of", "default=nw=1:nk=1", file.getPath()).start();
        // Output is read before waitFor, so a full pipe cannot block the process.
        String out = new String(process.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).trim();
        process.waitFor();
        // Only the first line is kept; empty output gives "", which the parse in duration rejects.
        return out.split("\\R")[0];
    }

    /** A picked file as the picker hands it on. */
    public static com.doris.media.picker.model.MediaModel model(File file) throws IOException, InterruptedException {
        com.doris.media.picker.model.MediaModel media = new com.doris.media.picker.model.MediaModel();
        media.setPath(file.getPath());
        media.setName(file.getName());
        media.setSize(file.length());
        // Seconds to milliseconds, cut off: 2.0453 s gives 2045.
        media.setDuration((long) (duration(file) * 1000));
        return media;
    }

    /**
     * FileProvider keeps the roots it read first in a static cache, while each Robolectric test
     * has its own files folder: a test that opens a saved file clears the cache first.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Reached by reflection on FileProvider's private field, so a rename there fails this with
        // an exception.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper, in 50 ms steps of its clock, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        // The timeout runs on the wall clock while the looper's clock moves 50 ms per step.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The pause gives background threads time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Whether the app has asked to start an activity that was not launched yet. */
    public static boolean peekStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** Waits until the app starts an activity and returns its intent. */
    public static Intent awaitStarted(long timeoutMillis) {
        Intent[] found = new Intent[1];
        // nextStarted takes the intent off the queue, so each start is returned once.
        idleUntil(() -> (found[0] = nextStarted()) != null, timeoutMillis);
        return found[0];
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // Only intents that name a component can be launched.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Draws a window's views into target/screens/NAME.png. */
    public static File screenshot(View root, String name) throws IOException {
        // A view not yet laid out gets 720 px of width and up to 1280 px of height.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White underneath, so transparent areas show white in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // Relative to the working folder of the run.
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
