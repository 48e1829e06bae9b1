/*
 * Previews picked photo paths in a ViewPager under a bar that shows "current/total" and a delete
 * button. The "paizhao" add tile is filtered out first, so positions count real photos only.
 * Deleting removes the current path and refreshes the adapter, or closes the screen when none are
 * left. Every exit goes through finish, which returns the remaining paths as the result.
 */
package com.prisavan.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Pages through the chosen photos; the current one can be removed. Leaving returns the photos
 * left as "preview_result".
 */
public class PhotoPreviewActivity extends Activity {

    public static final String EXTRA_CURRENT_ITEM = "extra_current_item";
    public static final String EXTRA_PHOTOS = "extra_photos";
    /**
     * Callers read the remaining paths from the result under this key.
     */
    public static final String EXTRA_RESULT = "preview_result";
    /** Tile at the end of the screens' photo lists that adds a photo; it is not previewed. */
    private static final String ADD_TILE = "paizhao";

    private ArrayList<String> paths;
    private ViewPager pager;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paths = new ArrayList<>();
        ArrayList<String> given = getIntent().getStringArrayListExtra(EXTRA_PHOTOS);
        if (given != null) {
            for (String path : given) {
                // Filtering shifts nothing for photos before the tile. Because the tile sits at
                // the end, the incoming current index still points at the same photo.
                if (!ADD_TILE.equals(path)) {
                    paths.add(path);
                }
            }
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView delete = new TextView(this);
        delete.setText("删除");
        delete.setOnClickListener(v -> deleteCurrent());
        bar.addView(delete);
        root.addView(bar);
        pager = new ViewPager(this);
        // The pager gets a fixed view id so the system can save and restore its state.
        pager.setId(android.R.id.list);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(this, paths);
        // Tapping a photo closes the preview, which also returns the result through finish.
        adapter.setTapListener((view, x, y) -> finish());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        // onPageSelected does not fire when the item stays 0, so the title is also set right
        // after.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0));
        updateTitle();
    }

    private void updateTitle() {
        // Positions are zero-based. The second of five photos shows "2/5", and an empty list shows
        // "0/0".
        titleView.setText(paths.isEmpty() ? "0/0" : (pager.getCurrentItem() + 1) + "/" + paths.size());
    }

    private void deleteCurrent() {
        if (paths.isEmpty()) {
            return;
        }
        // Removal is by the pager's current index. The pager then shows whichever photo moved into
        // that index, or the new last one.
        paths.remove(pager.getCurrentItem());
        if (paths.isEmpty()) {
            // Deleting the last photo closes the screen, returning an empty list.
            finish();
            return;
        }
        pager.getAdapter().notifyDataSetChanged();
        updateTitle();
    }

    @Override
    public void finish() {
        // Every exit path calls finish, including a tap, the last deletion and the default back
        // handling, so the result is always RESULT_OK with the remaining paths.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, paths));
        super.finish();
    }
}
