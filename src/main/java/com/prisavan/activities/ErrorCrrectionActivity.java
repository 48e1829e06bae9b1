/*
 * Builds a correction form that fetches error types and ranges from the server and then shows them
 * as two 2-column grids, along with a keyboard-height spacer and a live character count for the
 * detail text. onCreate sets the layout and starts the request. Both the success callback and the
 * error callback call initViews, so the views are wired only after a reply, and typeList/rangeList
 * then hold either the parsed values or their empty initial arrays. Tapping a grid item stores its
 * string in typeName or rangeName and toggles that view's selected state.
 */
package com.prisavan.activities;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan_health.R;

import java.util.HashMap;

import app.adapter.ErrorCorrectionAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考点练习：错误纠正页面
 */
public class ErrorCrrectionActivity extends BaseActivity {

    private ImageView closeTv;
    private LinearLayout bodyLayout;
    private View keyboardView;
    private EditText detailEt;
    private TextView fontCountTv;
    /**
     * Set only in afterTextChanged, and only when the text length is exactly 139.
     */
    private boolean nearLimit;
    private RecyclerView feedbackTypeRv; //反馈类型

    /**
     * Replaced only after a reply with errcode 0. Each adapter built in initViews receives
     * whichever array is current at that moment.
     */
    private String[] typeList = new String[0]; //错误类型
    private String[] rangeList = new String[0]; //发生范围

    /**
     * Holds the string of the last tapped type item. It is written on every tap, whether the tap
     * selects or deselects the view, and stays null until the first tap.
     */
    private String typeName; //选中的错误类型
    private String rangeName; //选中的发生范围
    private RecyclerView rangeRv; //反馈范围

    /**
     * Only delegates. The views are built in requestCorrectionTypes once the reply arrives, so on
     * success the adapters receive the parsed lists and not the empty initial arrays.
     */
    private void requestData() {
        requestCorrectionTypes();
    }

    //初始化控件
    private void initViews() {
        closeTv = findViewById(R.id.close_tv);
        closeTv.setOnClickListener(v -> finish());

        bodyLayout = findViewById(R.id.error_body_ll);

        ScrollView errorSv = findViewById(R.id.error_sv);

        keyboardView = findViewById(R.id.dingqi_v);
        fontCountTv = findViewById(R.id.id_editor_detail_font_count);
        detailEt = findViewById(R.id.id_editor_detail);

        feedbackTypeRv = findViewById(R.id.feedback_type_rv);

        rangeRv = findViewById(R.id.range_rv);

        // Two columns, so items fill rows left to right. For example, five types take three rows.
        feedbackTypeRv.setLayoutManager(new GridLayoutManager(activityContext, 2));

        feedbackTypeRv.setNestedScrollingEnabled(false);

        ErrorCorrectionAdapter eca = new ErrorCorrectionAdapter(typeList);
        eca.setListener(new ErrorCorrectionAdapter.ItemClickListener() {

            @Override
            public void onItemClick(View v) {
                // getChildAdapterPosition maps the tapped item view to its index. Tapping the
                // third cell gives 2, so typeName becomes typeList[2].
                typeName = typeList[feedbackTypeRv.getChildAdapterPosition(v)];
                // The selected flag lives on the item view itself. Several cells can be selected
                // at once while typeName keeps only the last one tapped.
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
            }

            @Override
            public void onItemLongClick(View v) {

            }
        });
        feedbackTypeRv.setAdapter(eca);

        rangeRv.setLayoutManager(new GridLayoutManager(activityContext, 2));

        rangeRv.setNestedScrollingEnabled(false);
        ErrorCorrectionAdapter eca1 = new ErrorCorrectionAdapter(rangeList);
        rangeRv.setAdapter(eca1);
        eca1.setListener(new ErrorCorrectionAdapter.ItemClickListener() {

            @Override
            public void onItemClick(View v) {
                // Same mapping as the type grid, indexing rangeList by the tapped cell's position.
                rangeName = rangeList[rangeRv.getChildAdapterPosition(v)];
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
            }

            @Override
            public void onItemLongClick(View v) {

            }
        });

        //监听软件盘是否打开，来适配界面，解决问题：键盘将界面顶出软件盘顶部
        if (isKeyboardVisible()) {
            // This listener is added only if isKeyboardVisible returned true when initViews ran,
            // and it then runs on every global layout pass.
            bodyLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                Rect r = new Rect();
                LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                bodyLayout.getWindowVisibleDisplayFrame(r);
                // Root height minus the height of the visible frame. For example, a root of 2000
                // px with a frame from 0 to 1200 gives 800, which is above 150, so the spacer is
                // set to 900 px. A frame bottom of 1950 gives 50, so it is set to 600 px.
                int heightDiff = bodyLayout.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 150) { // 软件盘弹出
                    Params.height = 900;
                } else {
                    Params.height = 600;
                }
                keyboardView.setLayoutParams(Params);
            });
        }

        detailEt.addTextChangedListener(new TextWatcher() {//动态显示已输入的字数

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                int textNum = s.length();
                // Shows the current length over 140, e.g. "23/140". This watcher only displays the
                // count and does not trim the text.
                fontCountTv.setText(textNum + "" + "/" + "140");

                if (textNum == 139) {
                    nearLimit = true;
                }
            }
        });
    }

    /**
     * Compares the decor view height with the bottom of the visible frame. Any non-zero gap
     * returns true; for example, a height of 2000 with a bottom of 1900 gives 100.
     */
    private boolean isKeyboardVisible() {
        int heightDiff = getWindow().getDecorView()
                .getHeight();
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight_ = heightDiff - rect.bottom;
        return statusBarHeight_ != 0;
    }

    //获取错误类型和范围
    public void requestCorrectionTypes() {
        // The request is sent with no parameters.
        HashMap params = new HashMap<>();
        HttpRequestUtil.sendRequest(activityContext, logTag,
                App.apiHost + "/question/getcorrectiontypeandrange", "【考点练习】获取纠错类型和范围",
                params, response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        // optInt yields 0 when errcode is absent, so a reply without it is treated
                        // as success.
                        int errcode = json.optInt("errcode");
                        if (errcode == 0) {
                            // optJSONArray gives null for a missing key or a non-array value, and
                            // toStrings turns that null into an empty array.
                            typeList = toStrings(json.optJSONArray("type"));
                            rangeList = toStrings(json.optJSONArray("range"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This runs after the try/catch, so the views are still built when parsing
                    // throws or errcode is non-zero, using whatever arrays are current.
                    initViews();
                }, volleyError -> {
                    // On a network error the grids are built with the initial empty arrays.
                    initViews();
                });
    }

    /** Each item of the array read as a string; a missing array gives an empty list. */
    private static String[] toStrings(JSONArray array) {
        String[] items = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < items.length; i++) {
            // optString returns each element as text, so non-string elements arrive in their text
            // form.
            items[i] = array.optString(i);
        }
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_error_crrection_layout);
        // Called after setContentView because initViews, reached from the reply, looks up views in
        // this layout.
        requestData();
    }
}
