/*
 * Shows a grid of the device's media for the parameter read from the launching Intent, themed by
 * that parameter. When the loader for the parameter's type calls back, onLoaded marks the earlier
 * picks among the loaded rows and then lists them. onConfirm checks min and returns the picks with
 * the request code. The adapter calls back through MediaPickerListener for previews and refused
 * picks. onCreate sets the parameter and adapter, and every later callback uses them.
 */
package app.media.picker;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.picker.adapter.MediaPickerAdapter;
import app.media.picker.adapter.MediaPickerListener;
import app.media.picker.util.MediaUtils;

import com.doris.media.picker.model.MediaModel;
import com.doris.media.picker.model.MediaPickerParameter;
import com.obreto.zhuanhuan.App;
import com.obreto.zhuanhuan.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The picker screen: lists the device's audio, video or images of the parameter's kind, lets the
 * user pick between min and max of them and hands them back with the parameter's request code.
 * Leaving with back hands back nothing.
 */
public class MediaPickerActivity extends ComponentActivity implements MediaPickerListener {

    /**
     * Never null once onCreate has run, because a missing extra becomes a default parameter: image
     * type, four columns, exactly one pick.
     */
    private MediaPickerParameter parameter;
    private MediaPickerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_picker);
        parameter = getIntent().getParcelableExtra(PickerConstants.parameterKey);
        if (parameter == null) parameter = new MediaPickerParameter();

        findViewById(R.id.picker_root).setBackgroundColor(parameter.getPageColor());
        if (parameter.isStatusThemeDark()) {
            getWindow().setStatusBarColor(parameter.getPageColor());
            View decor = getWindow().getDecorView();
            // Clears only the light-status-bar flag, so the bar's icons turn light over the page
            // colour and the other flags are kept.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // isLightPage true gives white title and confirm text; false gives black.
        int textColor = parameter.isLightPage() ? Color.WHITE : Color.BLACK;
        TextView title = findViewById(R.id.picker_title);
        title.setTextColor(textColor);
        // Type 3 means audio and 2 means video; any other value means images, and the loader
        // chosen below follows the same rule.
        title.setText(parameter.getType() == 3 ? "选择音频" : parameter.getType() == 2 ? "选择视频" : "选择图片");
        TextView confirm = findViewById(R.id.picker_confirm);
        confirm.setTextColor(textColor);
        confirm.setOnClickListener(v -> onConfirm());

        adapter = new MediaPickerAdapter(parameter, this);
        RecyclerView list = findViewById(R.id.picker_list);
        // GridLayoutManager throws on a span count below 1, so a count of 0 or a negative count
        // shows one column.
        list.setLayoutManager(new GridLayoutManager(this, Math.max(1, parameter.getSpanCount())));
        list.setAdapter(adapter);

        // The loaders query on their own thread and call back on the main thread.
        Function1<ArrayList<MediaModel>, Unit> callback = media -> {
            onLoaded(media);
            return Unit.INSTANCE;
        };
        if (parameter.getType() == 3) {
            MediaUtils.loadAudios(this, new ArrayList<>(), 0, -1, "", callback);
        } else if (parameter.getType() == 2) {
            MediaUtils.loadVideos(this, new ArrayList<>(), 0, -1, "", callback);
        } else {
            MediaUtils.loadImages(this, new ArrayList<>(), 0, -1, "", callback);
        }
    }

    /**
     * Shows the loaded media with the caller's earlier picks still listed marked as picked.
     */
    private void onLoaded(ArrayList<MediaModel> media) {
        ArrayList<MediaModel> selected = adapter.selectedItems();
        // Cleared first, so the selection holds only what this load finds.
        selected.clear();
        for (MediaModel picked : parameter.getPickerData()) {
            int index = media.indexOf(picked);
            // Matches by path through MediaModel.equals and keeps the loaded instance. Earlier
            // picks no longer on the device, repeats and picks past max are dropped. With max 2
            // and earlier picks a, b, c all found, a and b are picked and c is not.
            if (index >= 0 && !selected.contains(picked) && selected.size() < parameter.getMax()) {
                selected.add(media.get(index));
            }
        }
        // Listed after the selection is rebuilt, so the first binding already sees it.
        adapter.setList(media);
    }

    private void onConfirm() {
        // A copy, so the result does not share the adapter's live list.
        ArrayList<MediaModel> picked = new ArrayList<>(adapter.selectedItems());
        // With min 2 and one pick, the toast shows and the screen stays open; min 0 lets an empty
        // pick through.
        if (picked.size() < parameter.getMin()) {
            Toast.makeText(this, "请至少选择" + parameter.getMin() + "个文件", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent()
                .putExtra(PickerConstants.requestCodeKey, parameter.getRequestCode())
                .putParcelableArrayListExtra(PickerConstants.dataKey, picked);
        // MediaPickerContract reads both extras; leaving with back keeps the default cancelled
        // result.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onPreview(QMUIRadiusImageView2 imageView, MediaModel media) {
        // Opens the file by its path in another app through App.openFile.
        App.getContext().openFile(media.getPath());
    }

    @Override
    public void onMaxReached() {
        Toast.makeText(this, "最多只能选择" + parameter.getMax() + "个文件", Toast.LENGTH_SHORT).show();
    }
}
