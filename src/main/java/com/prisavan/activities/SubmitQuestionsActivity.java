/*
 * Lets a user write a question about a course, optionally attach up to nine photos, and submit it
 * either as a new question or as a follow-up to an existing one identified by questionId. After a
 * non-empty description is entered, submitting first checks that the course is bought; a bought
 * course with photos uploads them one by one on a background thread, and the last successful
 * upload triggers the final submit. Network replies arrive in onSuccess2 keyed by request code and
 * are passed to onHandlerMessage through uiHandler under the same code. The photo list always ends
 * with a "paizhao" entry that the grid treats as the add-photo item.
 */
package com.prisavan.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.prisavan.App;
import com.prisavan.bean.PoseExam;
import com.prisavan.emojiUtil.EmojiInputFilter;
import com.prisavan.photopicker.PickMode;
import com.prisavan.photopicker.intent.PhotoPickerIntent;
import com.prisavan.photopicker.intent.PhotoPreviewIntent;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.DisplayUtils;
import com.prisavan.utils.InputMethodHelper;
import com.prisavan.utils.StatusBarUtils;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.utils.TipAgreeDialogUtil;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.SubjectAdapter;
import app.adapter.SubmitPicAdapter;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class SubmitQuestionsActivity extends BaseActivity {

    /**
     * Falls back to the home course category when the intent carries none; sent with the purchase
     * check and new-question requests and passed to the purchase screen.
     */
    private String categoryId;    //分类id
    private int replyState;    //回复状态 2：回复老师，其他：补充问题详情
    private String questionId;   //提问问题id
    /**
     * Set to the current time when a submit succeeds and returned to the caller in the result
     * intent when continuing an existing question.
     */
    private String addTime;
    /**
     * The description text from the last submit, kept so the success dialog can return it in the
     * result intent.
     */
    private String content;
    /**
     * Raw "isBuy" value from the purchase check; only "1" lets submission continue.
     */
    private String isBuy;
    private ArrayList<PoseExam.ListBean> courseList;
    /**
     * Built from intent extras in parseIntent and replaced when the user picks another course;
     * null only if parseIntent bailed out early, which the null guards in the request methods
     * catch.
     */
    private PoseExam.ListBean selectedCourse;
    /**
     * Filled by the upload thread, one URL per successful image, and cleared before each submit
     * attempt so URLs from an earlier attempt are not counted again.
     */
    private ArrayList<String> uploadedUrls = new ArrayList<>();
    /**
     * Holds the last result of joinAttachments, which the submit branches read right after calling
     * it.
     */
    private String attachments;

    private SubjectAdapter courseAdapter;    //课程列表适配器
    /**
     * Selected local image paths followed by the "paizhao" marker, so its size is the photo count
     * plus one.
     */
    private ArrayList<String> imagePaths;
    private SubmitPicAdapter picAdapter;

    private TextView courseNameTv;    //课程名称
    private EditText describeEt;    //问题描述
    private GridView picGridView;   //图片列表
    private TextView submitBtn;   //提交

    private void setCourseName(String name) {
        courseNameTv.setText(name);
    }

    private void showToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.makeText(activityContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The positive button opens VIPCoursesActivity with the current category under "CateID"; the
     * negative button has no listener and only closes the dialog.
     */
    private void showBuyDialog() {
        showDialogWithOptions(null,
                "您尚未购买，无法提问本课程内容",
                "去购买",
                (dialog2, which2) -> {
                    activityContext.startActivity(new Intent(activityContext, VIPCoursesActivity.class)
                            .putExtra("CateID", categoryId));
                },
                "暂不购买",
                null,
                true);
    }

    /**
     * 判断课程是否购买
     */
    private void checkCourseBought() {
        // Null when parseIntent returned early, so the request would have no course id.
        if (selectedCourse == null) {
            toastResource(R.string.unknown_error);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUserInfo(activityContext).getSessionid());
        params.put("uid", App.getUserInfo(activityContext).getUid());
        params.put("categoryid", categoryId);
        params.put("courseid", selectedCourse.getCourseid());
        // Request code 263 routes the reply to the isBuy branch of onSuccess2 and then to the
        // upload or submit decision in onHandlerMessage.
        requestApiFull(App.apiHost + "/study/isBuyCourse",
                "【新官网学习中心】判断是否购买课程",
                params,
                263,
                false,
                true);
    }

    /**
     * 拼接已上传的图片链接，以 | 分隔
     */
    private String joinAttachments() {
        // Returns an empty string without touching attachments, so that field keeps any older
        // value in this case.
        if (uploadedUrls == null) {
            return "";
        }
        // The joined string is rebuilt from uploadedUrls on every call and stored in attachments.
        // The submit branches depend on this: they call this first and then read the field directly.
        attachments = "";
        // Example: URLs a, b and c give "a|b|c"; the separator goes after every entry except the
        // last, and an empty list leaves attachments as "".
        if (uploadedUrls.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < uploadedUrls.size(); i++) {
                String url = uploadedUrls.get(i);
                sb.append(url);
                if (i != uploadedUrls.size() - 1) {
                    sb.append("|");
                }
            }
            attachments = sb.toString();
        }
        return attachments;
    }

    /**
     * 获取按课程分组的提问列表
     */
    private void loadCourseList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.getUserInfo(activityContext).getSessionid());
        params.put("uid", App.getUserInfo(activityContext).getUid());
        params.put("categoryid", categoryId);
        // Request code 257 makes onSuccess2 build courseList and the course adapter, after which
        // onHandlerMessage puts the matching course name on the label.
        requestApiWithCode(App.apiHost + "/study/getQuestionListGroupbyCourse",
                "【新官网学习中心】获取提问列表科目分组",
                params, 257);
    }

    /**
     * 控件初始化
     */
    private void initView() {
        courseNameTv = findViewById(R.id.course_name_tv);
        TextView act_title = findViewById(R.id.act_submit_title);
        // A non-empty questionId means this screen continues an existing question: the views with
        // ids linear and line are hidden, the course label gets no click listener, and the course
        // list is never loaded.
        if (!TextUtils.isEmpty(questionId)) {
            act_title.setText("继续留言");
            findViewById(com.baijiayun.blive.R.id.linear).setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);
        } else {
            courseNameTv.setOnClickListener(clickListener);
            loadCourseList();
        }
        describeEt = findViewById(R.id.describe_et);
        picGridView = findViewById(R.id.pic_view_mgv);
        submitBtn = findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(clickListener);
        describeEt.setOnClickListener(v -> {
            describeEt.setCursorVisible(true);
        });
        // Emoji are filtered out of the description as they are typed.
        describeEt.setFilters(new InputFilter[]{new EmojiInputFilter()});
        describeEt.addTextChangedListener(textWatcher);
        picGridView.setOnItemClickListener((parent, view, position, id) -> {
            String path = (String) parent.getItemAtPosition(position);
            // The "paizhao" entry opens the picker; any other entry opens the preview at that
            // position.
            if ("paizhao".equals(path)) {
                // Without camera permission this click only shows the permission explanation
                // dialog with a callback, and the picker is not opened.
                if (ContextCompat.checkSelfPermission(SubmitQuestionsActivity.this
                                , Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    TipAgreeDialogUtil dialogUtil = new TipAgreeDialogUtil(this, new SubmitQuestionsPermissionCallback(this));
                    dialogUtil.showAgreeDialog("2","相机","启动照相机设备的请求，用于拍摄实时照片更清晰准确的反馈您的问题。");
                } else {
                    //添加图片
                    if (imagePaths.size() < 10) {
                        PhotoPickerIntent intent = new PhotoPickerIntent(activityContext);
                        intent.setSelectCountMode(PickMode.MULTI);
                        intent.setShowCamera(true);
                        intent.setMaxSelectCount(9);
                        // The current selection is passed to the picker, and its result replaces
                        // the whole selection in onActivityResult under request code 10.
                        intent.setDefaultResult(imagePaths);
                        startActivityForResult(intent, 10);
                    } else {
                        showToast("最多上传9张图片~");
                    }
                }
            } else {
                //预览大图
                PhotoPreviewIntent intent = new PhotoPreviewIntent(activityContext);
                intent.setCurrentPosition(position);
                intent.setPaths(imagePaths);
                startActivityForResult(intent, 20);
            }
        });
        // Created after the click listener is set; the listener reads imagePaths only when an item
        // is clicked, by which point the list exists.
        imagePaths = new ArrayList<>();
        imagePaths.add("paizhao");
        picAdapter = new SubmitPicAdapter(activityContext, imagePaths, 9);
        picGridView.setAdapter(picAdapter);
    }

    private void showCourseSelectDialog() {
        // Needs both a loaded course list (courseAdapter is created only when the list is
        // non-empty) and a current course to mark as selected.
        if (courseAdapter == null || selectedCourse == null) {
            toastResource(R.string.unknown_error);
            return;
        }
        courseAdapter.setSelectedCourseId(selectedCourse.getCourseid());
        Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        View popView = LayoutInflater.from(activityContext).inflate(R.layout.layout_select_choice,
                null);
        popView.findViewById(R.id.close_iv).setOnClickListener(v -> dialog.dismiss());
        ListView listView = popView.findViewById(R.id.listview);
        // With more than eight courses the list height is fixed to
        // DisplayUtils.pxToDp(activityContext, 1400) instead of the layout's own height.
        if (courseList.size() > 8) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
            params.height = DisplayUtils.pxToDp(activityContext, 1400.0F);
            listView.setLayoutParams(params);
        }
        listView.setAdapter(courseAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Picking a row replaces selectedCourse with the adapter's item, so the following
            // purchase check and submit use that course's id.
            selectedCourse = courseAdapter.getItem(position);
            setCourseName(selectedCourse.getCourseName());
            dialog.dismiss();
        });
        dialog.setContentView(popView);
        dialog.show();
    }

    /**
     * 提问流程走成功后提示弹窗
     */
    private void showSuccessDialog() {
        Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        View popView = LayoutInflater.from(activityContext).inflate(R.layout.layout_toast_question, null);
        dialog.setContentView(popView);
        // Shown only while this activity is still open, which avoids showing a dialog for a screen
        // that has already gone away.
        if (activityContext != null && App.isActivityOpen(SubmitQuestionsActivity.class)) dialog.show();
        // After 1.3 seconds the dialog closes and the activity finishes; for a follow-up question
        // the caller receives the submitted text, the submit time and the joined attachment URLs.
        uiHandler.postDelayed(() -> {
            dialog.dismiss();
            if (!TextUtils.isEmpty(questionId)) {
                setResult(RESULT_OK, getIntent().putExtra("content", content).putExtra("addTime", addTime).putExtra("attachment", joinAttachments()));
            }
            finish();
        }, 1300);
    }

    private ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.course_name_tv:
                    showCourseSelectDialog();
                    break;
                case R.id.submit_btn:
                    // An empty description stops here; otherwise the purchase check starts the
                    // submit chain.
                    if (TextUtils.isEmpty(describeEt.getText().toString())) {
                        ToastUtils.makeText(activityContext, "请输入问题描述~", Toast.LENGTH_SHORT).show();
                    } else {
                        checkCourseBought();
                    }
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The submit button's selected state follows whether there is any text.
            if (s.length() > 0) {
                submitBtn.setSelected(true);
                // The 500-character cap is applied only while the input method is active for the
                // description field.
                if (InputMethodHelper.isImeActive(activityContext, describeEt)) {
                    // Example: pasting text that makes 520 characters shows the toast and deletes
                    // characters 500 to 519; at exactly 500 the toast shows and the replace
                    // removes nothing.
                    if (s.length() >= 500) {
                        ToastUtils.makeText(activityContext, "最多输入500字~", Toast.LENGTH_SHORT).show();
                        s.replace(500, s.length(), "");
                    }
                }
            } else {
                submitBtn.setSelected(false);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picker or preview screens leave the current selection unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10:
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    setSelectedImages(list);
                    break;
                case 20:
                    ArrayList<String> ps = data.getStringArrayListExtra("preview_result");
                    setSelectedImages(ps);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_submit_questions);
        StatusBarUtils.setup(this);
        // Must run before initView, which reads questionId to choose the layout mode and uses
        // categoryId when loading the course list.
        parseIntent(getIntent());
        initView();
    }

    /**
     * 解析Intent数据
     */
    private void parseIntent(Intent i) {
        // If the intent or either app-wide course object is missing, every field stays unset and
        // selectedCourse stays null, so later course actions show the unknown-error toast.
        if (i == null || App.getInstance().firstCourse == null || App.getInstance().homeCourses == null) {
            toastResource(R.string.unknown_error);
            return;
        }
        selectedCourse = new PoseExam.ListBean();
        questionId = i.getStringExtra("questionId");
        replyState = i.getIntExtra("replyState", 0);
        String courseId = i.getStringExtra("courseId");
        // Without a courseId extra the first course's id and title are used, so the label can show
        // a name before the course list arrives; with one, the name comes later from the list
        // match in onHandlerMessage.
        if (TextUtils.isEmpty(courseId)) {
            courseId = App.getInstance().firstCourse.getId();
            selectedCourse.setCourseName(App.getInstance().firstCourse.getTitle());
        }
        selectedCourse.setCourseid(courseId);
        categoryId = i.getStringExtra("categoryid");
        if (TextUtils.isEmpty(categoryId)) {
            categoryId = String.valueOf(App.getInstance().homeCourses.getCategoryId());
        }
    }

    /**
     * 提交问题
     *
     * @param questionContent 问题描述
     */
    private void submitQuestion(String questionContent) {
        // All three branches use request code 258, so any successful submit shows the success
        // dialog.
        if (selectedCourse == null) {
            toastResource(R.string.unknown_error);
            return;
        }
        content = questionContent;
        HashMap<String, String> params = new HashMap<>(8);
        params.put("sessionid", App.getUserInfo(activityContext).getSessionid());
        params.put("uid", App.getUserInfo(activityContext).getUid());
        // Follow-ups send questionId as orderid; replyState 2 posts a reply to the teacher and any
        // other value adds question details, each branch with its own content and attachment
        // parameter names.
        if (!TextUtils.isEmpty(questionId)) {
            // 补充提问
            params.put("orderid", questionId);
            if (replyState == 2) {
                params.put("content", questionContent);
                if (!TextUtils.isEmpty(joinAttachments())) {
                    params.put("reply_attachment", attachments);
                }
                requestApiWithCode(App.apiHost + "/study/addConversation",
                        "【新官网学习中心】提问回复老师",
                        params,
                        258);
            } else {
                params.put("addDetails", questionContent);
                if (!TextUtils.isEmpty(joinAttachments())) {
                    params.put("replyAttachment", attachments);
                }
                requestApiWithCode(App.apiHost + "/study/addQuestionDetails",
                        "【新官网学习中心】提问补充问题详情",
                        params,
                        258);
            }
        } else {
            // 新增提问
            params.put("content", questionContent);
            params.put("categoryid", categoryId);
            params.put("courseid", selectedCourse.getCourseid());
            // The attachment parameter is sent only when at least one image URL was uploaded;
            // joinAttachments also refreshes the attachments field read on the next line.
            if (!TextUtils.isEmpty(joinAttachments())) {
                params.put("problem_attachment", attachments);
            }
            requestApiWithCode(App.apiHost + "/study/addQuestion",
                    "【新官网学习中心】新增提问",
                    params,
                    258);
        }
    }

    @Override
    protected void onSuccess2(String response, int code) throws Exception {
        JSONObject jsonObject = new JSONObject(response);
        switch (code) {
            case 257:
                // The course list is rebuilt from the whole reply; the adapter is created and
                // message 257 sent only when it holds at least one course, so an empty list leaves
                // the label as parseIntent set it.
                PoseExam poseExam = new Gson().fromJson(jsonObject.toString(), PoseExam.class);
                if (poseExam != null) {
                    courseList = new ArrayList<>();
                    courseList.addAll(poseExam.getList());
                    if (courseList != null && courseList.size() > 0) {
                        courseAdapter = new SubjectAdapter(courseList);
                        uiHandler.obtainMessage(257).sendToTarget();
                    }
                }
                break;
            case 258:
                // The time is taken on the client when the submit reply arrives, not from the
                // server.
                addTime = DateStringUtils.currentDateTime();
                uiHandler.sendEmptyMessage(258);
                break;
            case 263:
                isBuy = jsonObject.optString("isBuy");
                uiHandler.sendEmptyMessage(263);
                break;
            default:
                super.onSuccess2(response, code);
                break;
        }
    }

    /**
     * Keeps the same list object when one exists and re-appends the "paizhao" marker after the
     * chosen paths, so the list still ends with the add-photo entry.
     */
    private void setSelectedImages(ArrayList<String> paths) {
        if (imagePaths == null) {
            imagePaths = new ArrayList<>(paths);
        } else {
            imagePaths.clear();
            imagePaths.addAll(paths);
        }
        imagePaths.add("paizhao");
        if (picAdapter == null) {
            picAdapter = new SubmitPicAdapter(activityContext, imagePaths, 9);
        } else {
            picAdapter.setPaths(imagePaths);
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 257:
                // Stops at the first course whose id matches the current one and copies its name
                // onto the label; with no match the label stays unchanged.
                for (int i = 0; i < courseList.size(); i++) {
                    if (selectedCourse != null && courseList.get(i).getCourseid().equals(selectedCourse.getCourseid())) {
                        selectedCourse.setCourseName(courseList.get(i).getCourseName());
                        setCourseName(selectedCourse.getCourseName());
                        return;
                    }
                }
                break;
            case 258:
                showSuccessDialog();
                break;
            case 263:
                if ("1".equals(isBuy)) {
                    // A size above 1 means at least one real photo besides the "paizhao" marker;
                    // uploads then run on a new thread while the loading dialog shows.
                    if (imagePaths.size() > 1) {
                        showLoading(true);
                        uploadedUrls.clear();
                        new Thread(() -> {
                            uploadImages(imagePaths);
                        }).start();
                    } else {
                        uploadedUrls.clear();
                        // Without photos the trimmed description is submitted at once with an
                        // empty URL list, so no attachment parameter is sent.
                        submitQuestion(describeEt.getText().toString().trim());
                    }
                } else {
                    showBuyDialog();
                }
                break;
            default:
                super.onHandlerMessage(msg);
                break;
        }
    }

    /**
     * 上传照片
     *
     * @param imagePaths 图片列表
     */
    private void uploadImages(ArrayList<String> imagePaths) {
        // Uploads run one after another on the calling thread, because each uploadImage call waits
        // for its response; the loop stops at the "paizhao" marker, which setSelectedImages always
        // puts last.
        for (int i = 0; i < imagePaths.size(); i++) {
            String imgPath = imagePaths.get(i);
            if (TextUtils.equals("paizhao", imgPath)) {
                break;
            }
            Bitmap bm = BitmapFactory.decodeFile(imgPath);
            byte[] newBytes = compressImage(bm, imgPath, i);
            uploadImage(newBytes, i);
        }
    }

    /**
     * 上传单张图片，全部上传完成后提交问题
     *
     * @param imageBytes 图片数据
     * @param i          图片序号
     */
    public void uploadImage(byte[] imageBytes, int i) {
        // A missing image shows a toast with its 1-based position and adds no URL, so the count
        // that triggers the final submit is never reached for this attempt.
        if (imageBytes == null) {
            AppLogger.logError(logTag, "数据错误：imageByte 为空---------");
            uiHandler.post(() -> {
                ToastUtils.makeText(activityContext, "第" + (i + 1) + "张图片读取失败~", Toast.LENGTH_SHORT).show();
            });
            return;
        }
        try {
            String apiUrl = App.apiHost + "/study/uploadImg";
            OkHttpClient client = new OkHttpClient();
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), imageBytes);
            // Multipart form with the session id, the user id and the compressed JPEG bytes under
            // the field name file.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("sessionid", App.getUserInfo(activityContext).getSessionid())
                    .addFormDataPart("uid", App.getUserInfo(activityContext).getUid())
                    .addFormDataPart("file", "image", fileBody)
                    .build();

            // The session id is masked in the log while the uid is logged.
            AppLogger.logInfo("VolleyHttpUtil", "Request URL:" + apiUrl + "  params:{sessionid:***,uid:" + App.getUserInfo(activityContext).getUid() + "}");

            Request request = new Request.Builder()
                    .url(apiUrl)
                    .post(requestBody)
                    .build();

            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String responseData = response.body().string();
                AppLogger.logInfo("VolleyHttpUtil", "Response：" + responseData);
                if (responseData.length() > 0) {
                    JSONObject jsonObject = new JSONObject(responseData);
                    String errorMsg = jsonObject.optString("errmsg");
                    int errorno = jsonObject.optInt("error");
                    // An error value of 0 means success; the returned url is added only when it is
                    // non-empty.
                    if (errorno == 0) {
                        // 处理成功响应
                        String url = jsonObject.optString("url");
                        if (!TextUtils.isEmpty(url)) {
                            uploadedUrls.add(url);
                        }
                        // Fires on the upload that completes the set: with three photos imagePaths
                        // has size 4, so the third stored URL makes 4 - 1 == 3 and starts the
                        // submit.
                        if (imagePaths.size() - 1 == uploadedUrls.size()) {
                            submitAfterUpload();
                        }
                    } else {
                        AppLogger.logError(logTag, "图片上传失败：" + errorMsg);
                        onUploadFailed();
                    }
                }
            } else {
                // A non-2xx HTTP status is handled the same way as a server-reported error.
                AppLogger.logError(logTag, "post返回码 code<200 || code>=300 --------------");
                onUploadFailed();
            }
        } catch (Exception e) {
            // Any exception during the request or the JSON parsing shows the failure toast and
            // prints the stack trace.
            uiHandler.post(() -> {
                ToastUtils.makeText(activityContext, "图片上传失败~", Toast.LENGTH_SHORT).show();
            });
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread because it is called from the upload thread; it closes the loading
     * dialog and shows the failure toast.
     */
    private void onUploadFailed() {
        uiHandler.post(() -> {
            dismissLoadingDialog();
            ToastUtils.makeText(activityContext, "图片上传失败~", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * 上传全部图片后再提交
     */
    private void submitAfterUpload() {
        // With only the "paizhao" marker left, the stored URLs are cleared, so the submit that
        // follows sends no attachment.
        if (imagePaths.size() == 1) {
            uploadedUrls.clear();
        }
        // Unlike the no-photo path, the description is not trimmed here, and every "+" is replaced
        // with the full-width "＋" before submitting.
        if (imagePaths.size() - 1 == uploadedUrls.size()) {
            submitQuestion(describeEt.getText().toString().replace("+", "＋"));
        } else if (imagePaths.size() == 9 && uploadedUrls.size() == 9){
            submitQuestion(describeEt.getText().toString().replace("+", "＋"));
        } else {
            ToastUtils.makeText(activityContext, "正在上传图片，\n请稍后......", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 压缩图片，按文件大小选择压缩质量
     *
     * @param bitmap 图片原图
     * @return bytes
     */
    public byte[] compressImage(Bitmap bitmap, String imagePath, int i) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        File file = new File(imagePath);
        long length = file.length();
        // Quality is chosen from the file size on disk: up to 1,040,000 bytes keeps quality 100,
        // up to 2,080,000 uses 50, up to 5,240,000 uses 40, and up to 10,480,000 uses 20. For
        // example, a 1,500,000-byte photo is re-encoded at quality 50.
        if (length < 1040001) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        } else if (length < 2080001 && length > 1040000) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        } else if (length > 2080000 && length < 5240001) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        } else if (length > 5240000 && length < 10480001) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        } else if (length > 10480000) {
            showMessageDialog("选择的第" + (i + 1) + "张图片过大，无法上传，请重新选择！");
        }

        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns whatever was written to the stream.
        byte[] newBytes = baos.toByteArray();
        return newBytes;
    }
}
