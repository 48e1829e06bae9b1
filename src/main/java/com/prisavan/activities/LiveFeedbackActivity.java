/*
 * Runs a feedback form for a live room: the user picks one of five problem types, writes the
 * problem, enters an 11-character phone number and may attach pictures. Three flags (typeChecked,
 * contentFilled, phoneFilled) are updated by the check boxes and text watchers, and the commit
 * button's look follows them. On commit with pictures, a worker thread decodes and JPEG-compresses
 * each file by its size, then uploads it with a blocking OkHttp multipart call. Returned URLs
 * collect in uploadedUrls and uploadedUrlList, and when their count matches the picture count the
 * UI thread calls submitFeedback. That method posts the form and, on errcode 0, swaps the form for
 * a success layout.
 */
package com.prisavan.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prisavan.App;
import com.prisavan.photopicker.PickMode;
import com.prisavan.photopicker.intent.PhotoPickerIntent;
import com.prisavan.photopicker.intent.PhotoPreviewIntent;
import com.prisavan.tools.myGridView.MyGridView;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CommonParamsUtil;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.TipAgreeDialogUtil;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.LivingPictureAdapter;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：直播间反馈
 */
public class LiveFeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the five type boxes in order one to five, filled in initViews; selectCheckBox walks
     * this array so at most one box stays checked.
     */
    private CheckBox[] checkBoxes = new CheckBox[5];
    private TextView titleView;
    // 提交按钮
    private TextView commitView;
    // 问题类型选项
    private CheckBox checkBoxOne, checkBoxTwo, checkBoxThree, checkBoxFour, checkBoxFive;
    /**
     * adviseEdit sets contentFilled and phoneEdit sets phoneFilled; submitFeedback sends the text
     * of both.
     */
    private EditText adviseEdit, phoneEdit;
    // 问题类型、问题内容、联系方式是否全部输入完，满足可提交条件
    private boolean typeChecked, contentFilled, phoneFilled;
    // 反馈的图片
    private ArrayList<String> picPaths;
    /**
     * The adapter is built over picPaths and is refreshed through setPaths after each picker or
     * preview result.
     */
    private LivingPictureAdapter picAdapter;
    private MyGridView picGridView;
    // 反馈表单与提交成功提示
    private ScrollView scrollView;
    /**
     * This layout becomes visible and scrollView is hidden once the server accepts the feedback.
     */
    private LinearLayout successLayout;
    // 反馈类型
    private String feedbackType;

    /**
     * Must run after setContentView, since every field here comes from findViewById; onCreate
     * keeps that order.
     */
    private void initViews() {
        titleView = findViewById(R.id.title_tv);
        scrollView = findViewById(R.id.id_scroll_view);
        successLayout = findViewById(R.id.id_ll_success);
        // 问题图片
        picPaths = new ArrayList<>();
        // The "paizhao" entry marks the tile that opens the picker. initViews and setPicPaths keep
        // it as the last item, so the real picture count is picPaths.size() - 1, and
        // uploadPictures stops when it reaches it.
        picPaths.add("paizhao");
        picGridView = findViewById(R.id.pic_view_mgv);
        picAdapter = new LivingPictureAdapter(activityContext, picPaths, 9);
        picGridView.setAdapter(picAdapter);
        picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An item equal to the placeholder opens the camera or picker; any other item is a
                // picture path and opens the preview at that position.
                if ("paizhao".equals(parent.getItemAtPosition(position))) {
                    // 拍照权限判断
                    if (ContextCompat.checkSelfPermission(LiveFeedbackActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        TipAgreeDialogUtil tipAgreeDialogUtil = new TipAgreeDialogUtil(LiveFeedbackActivity.this, new TipAgreeDialogUtil.AgreeListener() {
                            @Override
                            public void onNext() {
                                ActivityCompat.requestPermissions(LiveFeedbackActivity.this, new String[]{
                                        Manifest.permission.CAMERA}, 1);
                            }
                        });
                        tipAgreeDialogUtil.showAgreeDialog("2", "", "启动照相机设备的请求，用于拍摄实时照片更清晰准确的反馈您的问题。");
                        return;
                    }
                    // The size includes the placeholder, so the picker opens only while fewer than
                    // 9 pictures are attached. With 9 pictures the size is 10 and the toast is
                    // shown instead.
                    if (picPaths.size() < 10) {
                        final PhotoPickerIntent intent = new PhotoPickerIntent(activityContext);
                        intent.setSelectCountMode(PickMode.MULTI);
                        intent.setShowCamera(true);
                        intent.setMaxSelectCount(9);
                        // The picker starts from the current list, and its result comes back under
                        // request code 10 in onActivityResult.
                        intent.setDefaultResult(picPaths);
                        startActivityForResult(intent, 10);
                    } else {
                        ToastUtils.makeText(activityContext, "最多上传9张图片~", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // 点击进入预览
                    final PhotoPreviewIntent intent = new PhotoPreviewIntent(activityContext);
                    intent.setCurrentItem(position);
                    intent.setPhotoPaths(picPaths);
                    // The preview result comes back under request code 20 and replaces the list
                    // the same way a picker result does.
                    startActivityForResult(intent, 20);
                }
            }
        });
        adviseEdit = findViewById(R.id.id_advise_content);
        phoneEdit = findViewById(R.id.id_user_phone);
        commitView = findViewById(R.id.id_tv_commit);
        commitView.setOnClickListener(this);
        checkBoxOne = findViewById(R.id.id_check_one);
        checkBoxTwo = findViewById(R.id.id_check_two);
        checkBoxThree = findViewById(R.id.id_check_three);
        checkBoxFour = findViewById(R.id.id_check_four);
        checkBoxFive = findViewById(R.id.id_check_five);
        checkBoxOne.setOnClickListener(this);
        checkBoxes[0] = checkBoxOne;
        checkBoxTwo.setOnClickListener(this);
        checkBoxes[1] = checkBoxTwo;
        checkBoxThree.setOnClickListener(this);
        checkBoxes[2] = checkBoxThree;
        checkBoxFour.setOnClickListener(this);
        checkBoxes[3] = checkBoxFour;
        checkBoxFive.setOnClickListener(this);
        checkBoxes[4] = checkBoxFive;
        adviseEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text counts, including text that is only spaces.
                if (!adviseEdit.getText().toString().isEmpty()) {
                    contentFilled = true;
                } else {
                    contentFilled = false;
                }
                // The same three-flag check is repeated in both watchers and in selectCheckBox, so
                // the button look follows the latest input. Only the look changes here; onClick
                // checks the flags again itself.
                if (typeChecked && contentFilled && phoneFilled) {
                    commitView.setBackgroundResource(R.drawable.shape_living_feedback_bg_true);
                    commitView.setTextColor(getResources().getColor(R.color.g333333));
                } else {
                    commitView.setBackgroundResource(R.drawable.shape_living_feedback_bg);
                    commitView.setTextColor(getResources().getColor(R.color.gadadad));
                }
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked: exactly 11 characters, with no check that they are
                // digits.
                if (phoneEdit.getText().toString().length() == 11) {
                    phoneFilled = true;
                } else {
                    phoneFilled = false;
                }
                if (typeChecked && contentFilled && phoneFilled) {
                    commitView.setBackgroundResource(R.drawable.shape_living_feedback_bg_true);
                    commitView.setTextColor(getResources().getColor(R.color.g333333));
                } else {
                    commitView.setBackgroundResource(R.drawable.shape_living_feedback_bg);
                    commitView.setTextColor(getResources().getColor(R.color.gadadad));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 回传选择照片
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied, so a cancelled picker or preview leaves the current
        // pictures as they are.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10:
                    // The returned list replaces picPaths entirely, and setPicPaths adds the
                    // placeholder back at the end.
                    ArrayList<String> result = data.getStringArrayListExtra("select_result");
                    setPicPaths(result);
                    break;
                case 20:
                    ArrayList<String> preview_result = data.getStringArrayListExtra("preview_result");
                    setPicPaths(preview_result);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles its own checked state before its click listener runs, so
        // selectCheckBox sees the state after the tap.
        switch (v.getId()) {
            case R.id.id_check_five:
                selectCheckBox(checkBoxFive);
                break;
            case R.id.id_check_four:
                selectCheckBox(checkBoxFour);
                break;
            case R.id.id_check_one:
                selectCheckBox(checkBoxOne);
                break;
            case R.id.id_check_three:
                selectCheckBox(checkBoxThree);
                break;
            case R.id.id_check_two:
                selectCheckBox(checkBoxTwo);
                break;
            case R.id.id_tv_commit:
                // The URL string is reset before each commit. uploadImage calls isEmpty on it, and
                // a retry must not carry URLs from an earlier attempt.
                uploadedUrls = "";
                if (typeChecked && contentFilled && phoneFilled) {
                    // A size above 1 means at least one real picture besides the placeholder. The
                    // uploads run on a new thread because uploadImage blocks on the network. The
                    // URL list is cleared so the completion count in uploadImage starts from zero.
                    if (picPaths.size() > 1) {
                        showLoading(true);
                        uploadedUrlList.clear();
                        new Thread(() -> uploadPictures(picPaths)).start();
                    } else {
                        // With no pictures the form is sent at once, and uploadedUrls is still the
                        // empty string set just above.
                        submitFeedback();
                    }
                } else {
                    // When a flag is missing, only a toast is shown and nothing is sent.
                    ToastUtils.makeText(this, "", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_live_feedback);
        initViews();
    }

    /**
     * Makes the boxes behave like radio buttons and recomputes typeChecked; feedbackType gets "1"
     * to "5" from the id of the checked box.
     */
    private void selectCheckBox(CheckBox box) {
        if (box.isChecked()) {
            for (CheckBox checkBox : checkBoxes) {
                if (checkBox != box) {
                    checkBox.setChecked(false);
                } else {
                    switch (checkBox.getId()) {
                        case R.id.id_check_five:
                            feedbackType = "5";
                            break;
                        case R.id.id_check_four:
                            feedbackType = "4";
                            break;
                        case R.id.id_check_one:
                            feedbackType = "1";
                            break;
                        case R.id.id_check_three:
                            feedbackType = "3";
                            break;
                        case R.id.id_check_two:
                            feedbackType = "2";
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // typeChecked is true if any box is checked. Unchecking the only checked box leaves
        // feedbackType at its last value, but typeChecked becomes false and that blocks commit.
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                typeChecked = true;
                break;
            } else {
                typeChecked = false;
            }
        }
        if (typeChecked && contentFilled && phoneFilled) {
            commitView.setBackgroundResource(R.drawable.shape_living_feedback_bg_true);
            commitView.setTextColor(getResources().getColor(R.color.g333333));
        } else {
            commitView.setBackgroundResource(R.drawable.shape_living_feedback_bg);
            commitView.setTextColor(getResources().getColor(R.color.gadadad));
        }
    }

    /**
     * Replaces the picture list in place, so the adapter built over picPaths keeps the same list
     * object, then pushes it to the adapter through setPaths.
     */
    private void setPicPaths(ArrayList<String> paths) {
        if (picPaths == null) {
            picPaths = new ArrayList<>(paths);
        } else {
            picPaths.clear();
            picPaths.addAll(paths);
        }
        // 拍照入口占位
        picPaths.add("paizhao");
        if (picAdapter == null) {
            picAdapter = new LivingPictureAdapter(activityContext, picPaths, 9);
        } else {
            picAdapter.setPaths(picPaths);
        }
    }

    private String uploadedUrls;
    private ArrayList<String> uploadedUrlList = new ArrayList<>();
    /**
     * Runs on the worker thread started in onClick and uploads the pictures one after another,
     * passing each index i for messages.
     */
    private void uploadPictures(ArrayList<String> paths) {
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            if (TextUtils.equals("paizhao", path)) {
                break;
            }
            // BitmapFactory.decodeFile returns null for a file it cannot decode, so that picture
            // reaches uploadImage with null bytes.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // A file that does not decode gives no bytes, which uploadImage reports.
            byte[] imagebyte = bitmap == null ? null : compressBitmap(bitmap, path, i);
            uploadImage(imagebyte, i);
        }

    }

    // 图片文件压缩质量
    public byte[] compressBitmap(Bitmap bitmap, String path, int i) {
        // Picks the JPEG quality from the file's size on disk, not from the decoded bitmap. For
        // example, a 3,000,000-byte file is not below 2,080,001 but is below 5,240,001, so it is
        // compressed at quality 40.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] imagebyte = null;
        //获取压缩前原图的大小
        File bitmapFile = new File(path);
        long length = bitmapFile.length();
        if (length < 1040001L) {
            //当小于1m时，不压缩
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        } else if (length < 2080001L) {
            //当小于2m时，压缩50%
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
        } else if (length < 5240001L) {
            //当小于5m时，压缩60%
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos);
        } else if (length < 10480001L) {
            //当小于10m时，压缩80%
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bos);
        } else {
            //当大于10m时，弹框提示（在主线程），不上传
            uiHandler.post(() -> showMessageDialog("" + i + "1张图片过大，无法上传，请重新选择！"));
            // Files of 10,480,001 bytes or more are not uploaded. The dialog is posted to
            // uiHandler because this code runs on the worker thread.
            return null;
        }
        // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray still
        // returns the compressed bytes.
        try {
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        imagebyte = bos.toByteArray();
        return imagebyte;
    }

    /**
     * 上传单张图片
     */
    public void uploadImage(byte[] imageByte, final int i) {
        // With null bytes nothing is sent and no URL is counted for this picture. The toast goes
        // through uiHandler because this runs off the UI thread.
        if (imageByte == null) {
            AppLogger.logError(logTag, "数据错误：imageByte 为空---------");
            uiHandler.post(() -> ToastUtils.makeText(activityContext, "" + i + "", Toast.LENGTH_SHORT).show());
            return;
        }
        try {
            String url = App.apiHost + "/study/uploadImg";
            OkHttpClient client = new OkHttpClient();
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), imageByte);
            // Sends a multipart form with sessionid, uid and the JPEG bytes as the "file" part
            // under the file name "image".
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("sessionid", App.loadAccount(activityContext).getSessionid())
                    .addFormDataPart("uid", App.loadAccount(activityContext).getUid())
                    .addFormDataPart("file", "image", fileBody)
                    .build();

            // This params string is used only in the log line below; the request itself sends the
            // form built above.
            String params = "{uid:" + App.loadAccount(activityContext).getUid() + "}";
            AppLogger.logInfo("VolleyHttpUtil", "Request URL:" + url + "  params:" + params);

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            // execute() blocks until the response arrives, which is why this method is called only
            // from the worker thread.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String responseBody = response.body().string();
                AppLogger.logInfo("VolleyHttpUtil", "Response：" + responseBody);
                if (responseBody.length() > 0) {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    String errmsg = jsonObject.optString("errmsg");
                    // This endpoint signals success with an "error" of 0. Only a non-empty "url"
                    // is recorded; a success without a URL adds nothing to the count.
                    if (jsonObject.optInt("error") == 0) {
                        String url1 = jsonObject.optString("url");
                        if (!TextUtils.isEmpty(url1)) {
                            // 累计添加多张图片URL地址
                            if (uploadedUrls.isEmpty()) {
                                // URLs are joined with commas in upload order. For example, two
                                // uploads give "u1,u2", and that string becomes the "content"
                                // field in submitFeedback.
                                uploadedUrls = url1;
                            } else {
                                uploadedUrls = uploadedUrls + "," + url1;
                            }
                            uploadedUrlList.add(url1);
                        }
                        // Submission starts when every real picture has a URL. For example, with 3
                        // pictures picPaths has 4 entries, so this fires after the third URL and
                        // hands off to the UI thread.
                        if ((picPaths.size() - 1) == uploadedUrlList.size()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    submitWhenReady();
                                }
                            });
                        }
                    } else {
                        // A non-zero "error" ends this picture's upload with the server's errmsg
                        // logged and the failure shown on the UI thread.
                        AppLogger.logError(logTag, "图片上传失败：" + errmsg);
                        uiHandler.post(this::uploadFailed);
                    }
                }
            } else {
                // isSuccessful is false for any HTTP code outside 200–299, and that follows the
                // same failure path.
                AppLogger.logError(logTag, "post返回码 code<200 || code>=300 --------------");
                uiHandler.post(this::uploadFailed);
            }
        } catch (Exception e) {
            // Any exception, including network and JSON errors, takes the same failure path.
            uiHandler.post(this::uploadFailed);
            e.printStackTrace();
        }
    }

    /** A picture did not go up: the loading closes and the user is told. */
    private void uploadFailed() {
        // Runs on the UI thread through uiHandler. It closes the loading dialog opened in onClick
        // and tells the user the upload failed.
        dismissLoadingDialog();
        ToastUtils.makeText(activityContext, "图片上传失败~", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the UI thread after the last URL arrives. With only the placeholder left, the URL
     * list is cleared so the counts match and the form is sent.
     */
    private void submitWhenReady() {
        if (picPaths.size() == 1) {
            uploadedUrlList.clear();
        }
        if ((picPaths.size() - 1) == uploadedUrlList.size()) {
            submitFeedback();
        } else {
            // When the counts differ, the form is sent only if both sizes are 9. Otherwise the
            // user is told the pictures are still uploading.
            if (picPaths.size() == 9 && uploadedUrlList.size() == 9) {
                submitFeedback();
            } else {
                ToastUtils.makeText(activityContext, "正在上传图片，\n请稍后......", Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * Builds the form from the common parameters plus the type, text, phone, URLs and account
     * values, and posts it through HttpRequestUtil on the UI thread.
     */
    public void submitFeedback() {
        String url = App.apiHost + "/userInfo/addUserAdvise";
        HashMap<String, String> params = CommonParamsUtil.getCommonParams(LiveFeedbackActivity.this);
        params.put("from", "androidapp");
        params.put("", NetworkUtils.getDeviceId());
        params.put("", phoneEdit.getText().toString());
        params.put("advise", adviseEdit.getText().toString());
        // content holds the comma-joined picture URLs, or the empty string when no picture was
        // attached.
        params.put("content", uploadedUrls);
        params.put("type", feedbackType);
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("complainFrom","13");
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext,
                logTag, url, "/userInfo/addUserAdvise", params, response -> {
                    dismissLoadingDialog();
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        int errcode = jsonObject.optInt("errcode");
                        String errmsg = jsonObject.optString("errmsg");
                        // This endpoint reports its result in "errcode", unlike the upload
                        // endpoint's "error". A zero hides the form and shows the success layout;
                        // any other value shows errmsg.
                        if (errcode == 0) {
                            titleView.setText("");
                            scrollView.setVisibility(View.GONE);
                            successLayout.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtils.makeText(activityContext, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // A request failure closes the loading dialog and shows the network error
                    // string; the form stays filled so the user can commit again.
                    dismissLoadingDialog();
                    toastResource(R.string.network_error);
                });
    }
}
