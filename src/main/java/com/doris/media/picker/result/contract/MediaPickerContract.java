package com.doris.media.picker.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import app.media.picker.MediaPickerActivity;
import app.media.picker.PickerConstants;

import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;

import java.util.ArrayList;

/**
 * Opens the picker screen with a parameter and turns its answer into a MediaPickerResult. A pick
 * that was backed out of comes back with isPicker false and no data, under the request code the
 * picker was launched with.
 */
public class MediaPickerContract extends ActivityResultContract<MediaPickerParameter, MediaPickerResult> {

    /**
     * The code is remembered from the last createIntent because a cancelled result has no extras
     * to read it from. An instance that never created an intent reports 0.
     */
    private int requestCode;

    @Override
    public Intent createIntent(Context context, MediaPickerParameter input) {
        requestCode = input.getRequestCode();
        return new Intent(context, MediaPickerActivity.class)
                .putExtra(PickerConstants.parameterKey, input);
    }

    @Override
    public MediaPickerResult parseResult(int resultCode, Intent intent) {
        // Back, a null Intent and any code other than OK all read as nothing picked.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return new MediaPickerResult(false, requestCode, new ArrayList<>());
        }
        // This is null when the extra is missing, and MediaPickerResult turns that into an empty
        // list.
        ArrayList<MediaModel> data = intent.getParcelableArrayListExtra(PickerConstants.dataKey);
        // The screen echoes the request code, and the remembered one is only a fallback.
        return new MediaPickerResult(true, intent.getIntExtra(PickerConstants.requestCodeKey, requestCode), data);
    }
}
