/*
 * Lets the user pick photos from the device's images or take one with the camera. onCreate reads
 * the limits from the intent, builds a grid and a done bar in code, loads the images newest first
 * and preselects the default paths. Taps either open the camera, return a single path, or toggle
 * the path in the selection, which is capped at maxCount. A camera result returns at once,
 * together with the current selection in multi mode. ImageCaptureHelper's photo path is saved and
 * restored across recreation so the camera result can still be found.
 */
package com.prisavan.photopicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.bean.Image;
import com.prisavan.view.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks photos from the gallery (newest first) or takes one with the camera tile. Returns the
 * chosen paths as "select_result". Extras: see PhotoPickerIntent.
 */
public class PhotoPickerActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;
    private static final int COLUMNS = 3;

    /**
     * Chosen paths in tap order. This list is what the done bar returns, and it is kept in step
     * with the adapter's checkmarks.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private PhotoGridAdapter adapter;
    private ImageCaptureHelper captureHelper;
    private TextView doneView;
    private int maxCount;
    private boolean multi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Default limit is 9. A "select_count_mode" of 1, the default, means multi-select, and any
        // other value means single.
        maxCount = intent.getIntExtra("max_select_count", 9);
        multi = intent.getIntExtra("select_count_mode", 1) == 1;
        boolean showCamera = intent.getBooleanExtra("show_camera", true);
        captureHelper = new ImageCaptureHelper(this);
        // Restores the photo path so a camera result still resolves after the activity was
        // recreated.
        if (savedInstanceState != null) {
            captureHelper.restoreState(savedInstanceState);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        // A height of 0 with weight 1 gives the grid all the space above the done bar.
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        doneView = new TextView(this);
        doneView.setGravity(Gravity.CENTER);
        // 12 dp in pixels, e.g. 36 px at density 3.0.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        doneView.setPadding(pad, pad, pad, pad);
        // In single mode the bar reads "取消" and returns the empty selection.
        doneView.setOnClickListener(v -> finishWith(selected));
        root.addView(doneView);
        setContentView(root);

        // Each cell is a third of the screen width, matching COLUMNS.
        adapter = new PhotoGridAdapter(this, showCamera, getResources().getDisplayMetrics().widthPixels / COLUMNS);
        adapter.setShowCheckmark(multi);
        adapter.setImages(queryImages());
        // Defaults are checked in the adapter, but only paths found in the queried images enter
        // selected, so missing files are not returned.
        ArrayList<String> defaults = intent.getStringArrayListExtra("default_result");
        if (defaults != null) {
            adapter.setSelectedPaths(defaults);
            for (int i = 0; i < adapter.getCount(); i++) {
                Image image = adapter.getItem(i);
                if (image != null && defaults.contains(image.path)) {
                    selected.add(image.path);
                }
            }
        }
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            Image image = adapter.getItem(position);
            // A null item is the camera tile.
            if (image == null) {
                openCamera();
            } else if (!multi) {
                ArrayList<String> one = new ArrayList<>();
                one.add(image.path);
                finishWith(one);
            } else if (selected.contains(image.path)) {
                selected.remove(image.path);
                adapter.toggleSelection(image);
            } else if (selected.size() >= maxCount) {
                ToastUtils.makeText(this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
            } else {
                selected.add(image.path);
                adapter.toggleSelection(image);
            }
            updateDone();
        });
        updateDone();
    }

    private List<Image> queryImages() {
        List<Image> images = new ArrayList<>();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED};
        // try-with-resources closes the cursor. A null cursor yields an empty list.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Indexes 0 to 2 follow the order of the columns array.
                images.add(new Image(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
        }
        return images;
    }

    private void updateDone() {
        doneView.setText(multi ? "完成(" + selected.size() + "/" + maxCount + ")" : "取消");
    }

    private void openCamera() {
        // The camera counts as one more pick, so it is refused at the cap.
        if (multi && selected.size() >= maxCount) {
            ToastUtils.makeText(this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            startActivityForResult(captureHelper.createCaptureIntent(), REQUEST_CAMERA);
        } catch (IOException | ActivityNotFoundException e) {
            ToastUtils.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing photo path, for example after a failed restore, ignores the result.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && captureHelper.getCurrentPhotoPath() != null) {
            captureHelper.scanFileToGallery();
            // Multi mode returns the selection plus the new photo, e.g. two chosen then a photo
            // gives three paths. Single mode returns only the photo.
            ArrayList<String> result = new ArrayList<>(multi ? selected : new ArrayList<>());
            result.add(captureHelper.getCurrentPhotoPath());
            finishWith(result);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with restoreState in onCreate.
        captureHelper.saveState(outState);
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        finish();
    }
}
