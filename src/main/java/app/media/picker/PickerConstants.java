package app.media.picker;

/**
 * Defaults of the picker parameter and the Intent keys between the picker contract and screen.
 */
public final class PickerConstants {

    /** audio icons keep their own colour while the parameter holds this one */
    public static final int defaultAudioIconColor = android.R.color.white;
    public static final int defaultNumBorderColor = android.R.color.white;

    /**
     * MediaPickerContract and MediaPickerActivity must use the same keys. Renaming a key on one
     * side loses the parameter or the result.
     */
    public static final String parameterKey = "media_picker_parameter";
    public static final String requestCodeKey = "media_picker_request_code";
    public static final String dataKey = "media_picker_data";

    private PickerConstants() {
    }
}
