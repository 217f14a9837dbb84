package com.obreto.zhuanhuan;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.obreto.zhuanhuan.util.FileUtils;
import com.obreto.zhuanhuan.util.NetworkInitializer;

import java.io.File;

import rxhttp.wrapper.param.RxHttp;

/**
 * The application: holds the app context, the folder where every tool saves its output and the
 * address of the API server.
 */
public class App extends Application {

    /**
     * onCreate sets this field. The static getters read it, so calling them before the Application
     * is created throws NullPointerException.
     */
    private static App context;

    public static App getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        NetworkInitializer.init(this);
        RxHttp.setDomain(getApiBaseUrl());
    }

    /**
     * Base address that relative API paths resolve against. The system property lets a run or a
     * test point the app at a server on this machine.
     */
    public static String getApiBaseUrl() {
        // When set, the system property wins over the string resource.
        return System.getProperty("api.base.url", context.getString(R.string.api_base_url));
    }

    /**
     * Base address of WeChat's open API (login access token and user info); the system property
     * points it at a server on this machine.
     */
    public static String getWechatApiBaseUrl() {
        return System.getProperty("wechat.api.base.url", context.getString(R.string.wechat_api_base_url));
    }

    /**
     * The one folder where converted, cut and joined files are saved.
     */
    public String getSaveDir() {
        // This is app-specific external storage, which needs no storage permission. If
        // getExternalFilesDir returns null, the folder becomes the relative path "zhuanhuan".
        File dir = new File(getExternalFilesDir(null), "zhuanhuan");
        FileUtils.createDir(dir.getPath());
        return dir.getPath();
    }

    /**
     * Opens a saved file with whatever app can view its type.
     */
    public void openFile(String path) {
        File file = new File(path);
        // Going through Uri.fromFile encodes characters such as spaces, which
        // getFileExtensionFromUrl would not accept in a file name.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // The authority must match the declared FileProvider. A file outside the provider's
        // configured paths makes getUriForFile throw IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, type == null ? "*/*" : type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
