package com.edmodo.cropper.model;

/**
 * One choice of the video crop screen's ratio grid: its icon, its label and, for a fixed choice,
 * the aspect ratio x:y the crop frame keeps. A free choice ("自定义") has no ratio.
 */
public class AspectRatio {

    private final int icon;
    private final boolean fixed;
    private final int x;
    private final int y;
    private final String name;

    /**
     * A choice without a ratio of its own.
     */
    public AspectRatio(int icon, boolean fixed, String name) {
        // This choice has the ratio 0:0, so the two ratio getters return 0 and must not be used as
        // a divisor.
        this(icon, fixed, 0, 0, name);
    }

    /**
     * x and y are neither reduced nor checked. 16:9 and 32:18 keep different values but the same
     * ratio.
     */
    public AspectRatio(int icon, boolean fixed, int x, int y, String name) {
        this.icon = icon;
        this.fixed = fixed;
        this.x = x;
        this.y = y;
        this.name = name;
    }

    /**
     * Ratio width part.
     */
    public int getAspectRatioX() {
        return x;
    }

    /**
     * Ratio height part.
     */
    public int getAspectRatioY() {
        return y;
    }

    /**
     * Icon resource shown in the grid.
     */
    public int getIcon() {
        return icon;
    }

    /**
     * Label shown under the icon.
     */
    public String getName() {
        return name;
    }

    /**
     * Whether the crop frame keeps the ratio x:y.
     */
    public boolean isFixed() {
        return fixed;
    }
}
