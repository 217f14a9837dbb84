package com.obreto.zhuanhuan.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obreto.zhuanhuan.App;
import com.obreto.zhuanhuan.loginAndVip.model.User;

/**
 * The logged-in user, kept as Gson JSON in SharedPreferences so it survives restarts.
 * No stored user means a guest.
 */
public final class UserManager {

    private static final String PREFS_NAME = "user";
    private static final String KEY_USER = "user";

    private static UserManager instance;

    private final Gson gson = new Gson();
    private User user;

    private UserManager() {
        loadUser();
    }

    /**
     * Synchronized so two threads cannot each build an instance; the constructor already reads the
     * stored user through App.getContext().
     */
    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored user again; unreadable JSON counts as no user.
     */
    public void loadUser() {
        String json = prefs().getString(KEY_USER, null);
        try {
            // A missing string means nothing was stored, which is a guest.
            user = json == null ? null : gson.fromJson(json, User.class);
        } catch (JsonSyntaxException e) {
            user = null;
        }
    }

    /**
     * The in-memory user is set first, so getUser sees it before apply() finishes writing. Saving
     * null stores Gson's "null", which loads back as a guest.
     */
    public void saveUser(User user) {
        this.user = user;
        prefs().edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    /**
     * The logged-in user, or null for a guest.
     */
    public User getUser() {
        return user;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    /**
     * VIP state as the server reported it (isVip 1) or as stored after a paid order.
     */
    public boolean isVip() {
        // A guest is never VIP.
        return user != null && user.getIsVip() == 1;
    }

    public void logout() {
        user = null;
        prefs().edit().remove(KEY_USER).apply();
    }
}
