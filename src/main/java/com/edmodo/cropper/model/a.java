package com.edmodo.cropper.model;

/**
 * One choice of the video crop screen's ratio grid: its icon, its label and, for a fixed choice,
 * the aspect ratio x:y the crop frame keeps. A free choice ("自定义") has no ratio.
 */
public class a {

    private final int icon;
    private final boolean fixed;
    private final int x;
    private final int y;
    private final String name;

    /**
     * A choice without a ratio of its own.
     */
    public a(int icon, boolean fixed, String name) {
        this(icon, fixed, 0, 0, name);
    }

    public a(int icon, boolean fixed, int x, int y, String name) {
        this.icon = icon;
        this.fixed = fixed;
        this.x = x;
        this.y = y;
        this.name = name;
    }

    /**
     * Ratio width part.
     */
    public int a() {
        return x;
    }

    /**
     * Ratio height part.
     */
    public int b() {
        return y;
    }

    /**
     * Icon resource shown in the grid.
     */
    public int c() {
        return icon;
    }

    /**
     * Label shown under the icon.
     */
    public String d() {
        return name;
    }

    /**
     * Whether the crop frame keeps the ratio a():b().
     */
    public boolean e() {
        return fixed;
    }
}
