/*
 * Shows one question's conversation thread and lets the asker close it, confirm it done, ask a
 * follow-up, file a complaint or rate the answer. On create it parses the question JSON from the
 * intent, sets the bottom bar from the question's state and requests the conversation. The
 * response becomes replyList: the question titles first, then the replies, plus a canned teacher
 * reply when the latest asker message is newer than the latest reply. onHandlerMessage then hands
 * replyList to QuestionAdapter. Close and confirm go through a confirmation dialog and a
 * state-change request, and how its response is handled depends on the closing flag the dialog
 * sets. Follow-ups and complaints return through onActivityResult and ratings through the pop
 * window callback, and each is appended to the adapter without reloading.
 */
package com.prisavan.activities;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.MyQuestions;
import com.prisavan.bean.QuestionComplain;
import com.prisavan.bean.QuestionDetailsList;
import com.prisavan.bean.QuestionDetailsTitle;
import com.prisavan.bean.TiWenStar;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.Logger;
import com.prisavan.utils.ShareHelper;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.QuestionEvaluationPopWindow;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.QuestionAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的提问--问题详情
 */
public class MyQuestionsDetailsActivity extends BaseActivity implements QuestionEvaluationPopWindow.AssessCallback {
    /**
     * The question being viewed, parsed with Gson from the "questions" intent extra. Its state
     * picks the initial bottom bar, and its orderid keys every request this screen sends.
     */
    private MyQuestions.ListBean question;
    /**
     * 确认完成
     */
    private TextView                                                sureDoneText;
    /**
     * 关闭提问
     */
    private TextView                                                closeText;
    private ImageView                                               backImg;
    /**
     * 继续提问
     */
    private TextView                                                goOnText;
    /**
     * 评价
     */
    private TextView                                                commentText;
    private ListView                                                detailsListView;
    /**
     * Created in initViews. Once the conversation arrives, setData or setDataWithExtras fills it
     * as a whole, and the append and add calls then extend it item by item.
     */
    private QuestionAdapter                                         detailsAdapter;
    /**
     * Rebuilt by parseTitles on each conversation response: title items first, then the parsed
     * replies, then possibly a canned reply. The builder methods scan it for the asker's "-1"
     * entries.
     */
    private ArrayList<QuestionDetailsList>                          replyList;
    /**
     * 提问的状态
     */
    private int                                                     replyState;
    /**
     * Bottom action bar. It is hidden as a whole for state 5 and after a question is closed.
     */
    private LinearLayout                                            relayoutLayout;

    /**
     * Full-screen image viewer. initImageDialog builds it on the first image tap, and it is then
     * reused together with imagePagerAdapter.
     */
    private Dialog                                                  imageDialog;
    private MyQuestionsDetailsActivity.ImagePagerAdapter            imagePagerAdapter;
    /** true 表示关闭提问，false 表示确认完成 */
    private boolean                                                 closing;
    /** 状态为已解决或已评价时为 true */
    private boolean                                                 listLoaded;

    /**
     * showAnimator dims the activity window from full to 0.6 alpha while the rating pop window is
     * open, and hideAnimator restores it when the pop window is dismissed.
     */
    private ValueAnimator                                           showAnimator, hideAnimator;
    private final Integer                                           animDuration /*ms*/  = 300;
    /**
     * Only read by onBackPressed, where a value of 1 makes the screen report RESULT_OK.
     */
    private int                                                     resultState          = 0;
    /**
     * Complaint or rating record from the conversation response. It stays null when the response
     * has no "complaint" object.
     */
    private QuestionComplain                                        complaint            = null;
    /**
     * Request ids passed to requestApiWithCode and routed back through handleResponse.
     * CONVERSATION_REQ_ID also serves as the message what sent to uiHandler.
     */
    private final static int                                        MODIFY_STATE_REQ_ID  = 259;
    private final static int                                        CONVERSATION_REQ_ID  = 260;
    /**
     * Request codes for startActivityForResult, checked in onActivityResult.
     */
    private final static int                                        COMPLAINE_REQ_STATUS = 1;
    private final static int                                        REPLY_REQ_STATUS     = 2;
    /**
     * Rating pop window. Its dismiss listener restores the window alpha, and its assess callback
     * is onAssessSubmitted.
     */
    private QuestionEvaluationPopWindow                             evaluationPopWindow;

    /**
     * Receives the message handleResponse sends after parsing a conversation, and applies the
     * parsed data to the adapter here instead of inside the response handler.
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case CONVERSATION_REQ_ID:
                // A complaint record with a star rank adds one extra item after the thread.
                // Otherwise only the parsed thread is set.
                if (complaint != null && !complaint.isEmptyStarRank()) {
                    QuestionDetailsList detailsItem = null;
                    List<TiWenStar>     extraList   = null;
                    // An evaluated record hides the bottom bar and adds a star row, plus the tag
                    // list rebuilt from the stored rank and judge text. A non-evaluated record
                    // instead adds a complaint-success item under the asker's identity, with close
                    // state 2 and no tags.
                    if (complaint.isEvaluated()) {
                        updateStateViews(5);
                        detailsItem = buildStarRankItem(complaint.getStarrank(), complaint.getComplainttime());
                        extraList = buildEvaluateList(complaint.getStarrank(), complaint.getJudge());
                    } else {
                        detailsItem = buildComplaintSuccess(complaint.getComplainttime(), complaint.getContent());
                        detailsItem.setCloseState(2);
                    }
                    detailsAdapter.setDataWithExtras(replyList, listLoaded, detailsItem, extraList);
                } else {
                    detailsAdapter.setData(replyList, listLoaded);
                }
                break;

            default:
                super.onHandlerMessage(msg);
                break;
        }
    }

    /** 答疑老师的默认回复 */
    private QuestionDetailsList createDefaultReply(String replyTime) {
        // Canned reply with worker id "0", carrying the time of the message it answers. This
        // method also creates an empty QuestionAdapter when detailsAdapter is still null.
        QuestionDetailsList detailsList = new QuestionDetailsList();
        detailsList.setWorkerid("0");
        detailsList.setWorkername("答疑老师");
        if (detailsAdapter == null) detailsAdapter = new QuestionAdapter();
        detailsList.setReply_content("您的问题已经收到，会尽快为您解答，请您耐心等待，谢谢！");
        detailsList.setAddtime(replyTime);
        return detailsList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from a complaint closes this screen and passes RESULT_OK on. RESULT_OK from a
        // follow-up appends the new message and a canned reply without reloading.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case COMPLAINE_REQ_STATUS:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;

                case REPLY_REQ_STATUS:
                    if (data != null) {
                        String addTime = data.getStringExtra("addTime");
                        // The follow-up item copies the asker's identity from the first "-1" entry
                        // in replyList, and the canned reply is stamped with the same addTime.
                        detailsAdapter.appendReplyItems(buildComplaintReply(data.getStringExtra("content"),
                                addTime, data.getStringExtra("attachment")), createDefaultReply(addTime));
                    }
                    break;
                default:
                    break;
            }
        } else if (Activity.RESULT_FIRST_USER == resultCode) {
            /** 投诉 或 评论 结果回调*/
            switch (requestCode) {
                // RESULT_FIRST_USER marks a filed complaint. The screen stays open and records
                // RESULT_FIRST_USER for its caller. It then appends a complaint-success item built
                // from the returned time and text, and hides the bottom bar through state 5.
                case COMPLAINE_REQ_STATUS:
                    setResult(Activity.RESULT_FIRST_USER);
                    if (detailsAdapter != null && data != null) {
                        detailsAdapter.addFollowUpItem(buildComplaintSuccess(data.getStringExtra("complainTime"),
                                data.getStringExtra("complainContent")));
                         updateStateViews(5);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to the caller only when resultState is 1. Otherwise any result set
        // earlier, for example after a state change or a complaint, stands.
        if (resultState == 1)  setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_questions_details);

        if (getIntent() != null) {
            // Gson returns null for a null JSON string, so a missing extra leaves question null,
            // which initViews handles.
            String questionsJson = getIntent().getStringExtra("questions");
            question = new Gson().fromJson(questionsJson, MyQuestions.ListBean.class);
        }
        initViews();
        initAnimators();
    }

    /**
     * 根据问题状态切换底部操作栏
     */
    private void updateStateViews(int state) {
        // States 0 and 1 offer close and follow-up. State 2 offers confirm-done and follow-up.
        // States 3 and 4 offer only rating, and state 5 hides the whole bar. Any other value
        // leaves the buttons as they are and shows an unknown-error toast.
        switch (state) {
            case 0:
            case 1:
                closeText.setVisibility(View.VISIBLE);
                goOnText.setVisibility(View.VISIBLE);
                sureDoneText.setVisibility(View.GONE);
                commentText.setVisibility(View.GONE);
                break;
            case 2:
                sureDoneText.setVisibility(View.VISIBLE);
                goOnText.setVisibility(View.VISIBLE);
                closeText.setVisibility(View.GONE);
                commentText.setVisibility(View.GONE);
                break;
            case 3:
            case 4:
                sureDoneText.setVisibility(View.GONE);
                closeText.setVisibility(View.GONE);
                goOnText.setVisibility(View.GONE);
                commentText.setVisibility(View.VISIBLE);
                // Sets the flag later passed to the adapter; nothing in this class sets it back to
                // false.
                if (!listLoaded) listLoaded = true;
                break;
            case 5:
                // Only the bar container is hidden here; the individual buttons keep their last
                // visibility.
                relayoutLayout.setVisibility(View.GONE);
                if (!listLoaded) listLoaded = true;
                break;
            default:
                String hint = getString(R.string.unknown_error);
                showToast(hint);
                break;
        }
    }

    private void initAnimators() {
        // Both animations run for animDuration (300 ms) and feed each frame into setWindowAlpha,
        // so the whole window fades to 0.6 and back.
        showAnimator = ValueAnimator.ofFloat(1.0f, 0.6f);
        showAnimator.setDuration(animDuration);
        showAnimator.addUpdateListener(animation -> setWindowAlpha((Float) animation.getAnimatedValue()));

        hideAnimator = ValueAnimator.ofFloat(0.6f, 1.0f);
        hideAnimator.setDuration(animDuration);
        hideAnimator.addUpdateListener(animation -> setWindowAlpha((Float) animation.getAnimatedValue()));
    }

    private void initImageDialog() {
        // Built once, on the first image tap, from the dialog style and the full-image layout.
        imageDialog = new Dialog(activityContext, R.style.dialog_style);

        // 全屏，透明状态栏与导航栏
        View contentView = LayoutInflater.from(activityContext).inflate(R.layout.layout_full_img_details, null);
        Window window    = imageDialog.getWindow();
        if (window != null) {
            // Below KitKat the window is made full screen. From KitKat on, the status and
            // navigation bars become translucent instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            else {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            window.setGravity(Gravity.CENTER);
            // requestWindowFeature has to run before setContentView, which happens at the end of
            // this method. Android throws if a feature is requested after content has been added.
            imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The transparent, unpadded decor and the match-parent size let the pager fill the
            // screen.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        // The adapter is kept in a field so each image tap can swap in a new set of pages.
        ViewPager viewPager = (ViewPager) (contentView.findViewById(R.id.viewpager));
        imagePagerAdapter = new MyQuestionsDetailsActivity.ImagePagerAdapter();
        viewPager.setAdapter(imagePagerAdapter);
        imageDialog.setContentView(contentView);
    }

    private void initViews() {
        // The extras carry the question as JSON. Without it the page cannot request anything, so
        // it closes right away, and onCreate then calls initAnimators on a finishing activity.
        if (question == null) {
            String hint = "MyQuestionsDetailsActivity 提问详情页参数错误 ------- questions is null---------";
            Logger.logError(logTag, hint);
            toastResource(R.string.unknown_error);
            finish();
            return;
        }
        sureDoneText = (TextView) (findViewById(R.id.question_details_sure_done));
        closeText = (TextView) (findViewById(R.id.close_question));
        backImg = (ImageView) (findViewById(R.id.title_bar_back_img));
        relayoutLayout = (LinearLayout) (findViewById(R.id.question_details_relayout));
        goOnText = (TextView) (findViewById(R.id.question_details_go_on));
        commentText = (TextView) (findViewById(R.id.question_comment));

        // question.getState() must be a decimal integer string, or parseInt throws
        // NumberFormatException. Values outside 0 to 5 only produce a toast.
        updateStateViews(Integer.parseInt(question.getState()));
        // Created here, and setItemClickListener later needs it to be non-null. It stays empty
        // until the conversation response is handled.
        detailsAdapter = new QuestionAdapter();
        detailsListView = (ListView) (findViewById(R.id.question_details_lv));
        detailsListView.setAdapter(detailsAdapter);

        // However the pop window is dismissed, hideAnimator runs to undo the dimming started by
        // showAnimator.
        evaluationPopWindow = new QuestionEvaluationPopWindow(question, this);
        evaluationPopWindow.setOnDismissListener(() -> hideAnimator.start());
        evaluationPopWindow.setAssessListener(this);

        sureDoneText.setOnClickListener(clickListener);
        goOnText.setOnClickListener(clickListener);
        closeText.setOnClickListener(clickListener);
        backImg.setOnClickListener(clickListener);
        commentText.setOnClickListener(clickListener);
        setItemClickListener();
        // 执行 端接口 获取提问详情
        loadConversation(question.getOrderid());
    }

    /**
     * 查看大图
     */
    private void setItemClickListener() {
        if (detailsAdapter == null) return;
        // Each image tap builds fresh NetworkImageViews from that reply's picture URLs and
        // replaces the pager's pages, so the viewer holds one reply's images at a time. The dialog
        // and adapter are created on the first tap only.
        detailsAdapter.setImageClickListener((view, reply) -> {
            // 非空判断
            if (imagePagerAdapter == null || imageDialog == null) initImageDialog();
            List<NetworkImageView> imageList = buildImageViews(reply.getPicUrls());
            // 显示图片
            imagePagerAdapter.setImages(imageList);
            imageDialog.show();
        });
    }

    private List<NetworkImageView> buildImageViews(String[] urls) {
        List<NetworkImageView> imageList = new ArrayList<>();
        for (String url : urls) {
            NetworkImageView imageView = new NetworkImageView(this);
            imageView.setImageUrl(url, App.imageLoader);
            imageView.setErrorImageResId(R.mipmap.default_error);
            imageList.add(imageView);
        }
        return imageList;
    }

    /**
     * 点击事件
     */
    private ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Routes clicks by view id. Back behaves like the system back key. Confirm and close
            // share one dialog, with state "1" or "0". Follow-up opens SubmitQuestionsActivity for
            // a result, and rating opens the pop window.
            switch (v.getId()) {
                case R.id.title_bar_back_img:
                    onBackPressed();
                    break;
                case R.id.question_details_sure_done:
                    showConfirmDialog("1");
                    break;
                case R.id.close_question:
                    showConfirmDialog("0");
                    break;
                case R.id.question_details_go_on:
                    // The result returns as REPLY_REQ_STATUS. questionId is the orderid, and
                    // replyState is still 0 if the conversation has not loaded.
                    startActivityForResult(new Intent(activityContext, SubmitQuestionsActivity.class)
                            .putExtra("questionId", question.getOrderid())
                            .putExtra("replyState", replyState)
                            .putExtra("courseId", question.getCourseid())
                            .putExtra("categoryid", question.getCategoryid()), REPLY_REQ_STATUS);
                    break;
                case R.id.question_comment:/*点击评价按钮*/
                    // The pop window and animator are created during setup, so if either is
                    // missing an error toast is shown instead of the pop window.
                    if (evaluationPopWindow == null || showAnimator == null) {
                        toastResource(R.string.unknown_error);
                        return;
                    }
                    // The pop window is anchored at the bottom of the root container while the
                    // window dims at the same time.
                    evaluationPopWindow.showAtLocation((View) findViewById(R.id.my_question_details_containers), Gravity.BOTTOM, 0, 0);
                    showAnimator.start();
                    break;
            }
        }
    };

    private void showConfirmDialog(final String state) {
        final Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        // Back and outside touches cannot cancel it, so the dialog ends only through its two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        View view = LayoutInflater.from(activityContext).inflate(R.layout.popup_view_tiwen, null);
        Window window    = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // make top,bottom transparent
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            // set window params
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        TextView tip = view.findViewById(R.id.tishiyu);
        TextView title = view.findViewById(R.id.title_tv);
        // Only "1" means confirm-done; any other value is treated as closing. handleResponse reads
        // the flag later, so it must be set before the request goes out.
        if ("1".equals(state)) {
            this.closing = false;
            title.setText("确认完成");
            tip.setText("确认完成后，将结束此提问");
        } else {
            this.closing = true;
            title.setText("关闭提问");
            tip.setText("此次提问还没为您解答！确定要关闭问题吗？");
        }
        // Confirm dismisses the dialog first and then sends the same state string to the server.
        // Cancel sends nothing.
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            dialog.dismiss();
            requestModifyState(question.getOrderid(), state);
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.show();
    }

    private void requestModifyState(String id, String type) {
        // Sends the session id, uid, orderid and state string. The reply arrives in handleResponse
        // under MODIFY_STATE_REQ_ID.
        HashMap params = new HashMap();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("orderid", id);
        params.put("state", type);
        requestApiWithCode(App.apiHost + "/study/modifyConversationState", "【新官网学习中心】确认完成或关闭", params, MODIFY_STATE_REQ_ID);
    }

    private void loadConversation(String id) {
        // Sends the same session fields plus from=androidapp. The reply arrives in handleResponse
        // under CONVERSATION_REQ_ID.
        HashMap params = new HashMap();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("orderid", id);
        params.put("from", "androidapp");
        requestApiWithCode(App.apiHost + "/study/getConversation", "【新官网学习中心】提问详情", params, CONVERSATION_REQ_ID);
    }


    @Override
    protected void handleResponse(String data, int requestId, Object ext) throws Exception {
        // A response that is not a JSON object makes the constructor throw, and the exception
        // leaves this method as its signature allows.
        JSONObject jsonObject = new JSONObject(data);
        switch (requestId) {
            case MODIFY_STATE_REQ_ID:
                // Either outcome reports RESULT_OK to the caller. Closing hides the bar and
                // appends a closed marker. Confirming appends a finished marker, switches the bar
                // to rating only and opens the rating pop window at once.
                setResult(Activity.RESULT_OK);
                if (closing) {
                    relayoutLayout.setVisibility(View.GONE);
                    detailsAdapter.addClosedItem();
                } else {
                    detailsAdapter.addFinishedItem();
                    updateStateViews(4);
                    evaluationPopWindow.showAtLocation((View) findViewById(R.id.my_question_details_containers), Gravity.BOTTOM, 0, 0);
                    showAnimator.start();
                }

                break;

            case CONVERSATION_REQ_ID:
                // A missing or empty title array stops here with an unknown-error toast, leaving
                // the adapter and replyList unchanged.
                JSONArray titlesArray = jsonObject.optJSONArray("title");
                if (titlesArray == null || titlesArray.length() <= 0) {
                    showToast(getString(R.string.unknown_error));
                    return;
                }
                parseTitles(titlesArray);

                JSONArray listArray = jsonObject.optJSONArray("list");
                // With no replies, a canned reply stamped with the last title's time is appended,
                // so an unanswered question still shows an acknowledgement.
                if (listArray != null && listArray.length() > 0) parseReplies(listArray);
                else if (replyList != null && replyList.size() > 0) {
                    // list 为空时，展现 「已经收到...」
                    replyList.add(createDefaultReply(replyList.get(replyList.size() - 1).getAddtime()));
                }
                // 投诉 或 评论
                if (jsonObject.has("complaint")) {
                    // A "complaint" key whose value is not an object is ignored, and complaint
                    // keeps any earlier value.
                    JSONObject complaintObj = jsonObject.optJSONObject("complaint");
                    if (complaintObj != null) parseComplaint(complaintObj);
                }
                // Hands off to onHandlerMessage, which reads replyList, complaint and listLoaded
                // to fill the adapter.
                uiHandler.sendEmptyMessage(CONVERSATION_REQ_ID);
                break;
            default:
                super.handleResponse(data, requestId, ext);
                break;
        }
    }

    /**
     * 投诉 或 评论
     */
    private void parseComplaint(JSONObject jsonObject) {
        // Passes the object's JSON text to Gson to build a QuestionComplain. Fields Gson cannot
        // match keep their defaults.
        complaint = new Gson().fromJson(jsonObject.toString(), QuestionComplain.class);
    }

    private void parseReplies(JSONArray array) {
        // Relies on the title items parseTitles put in replyList: the asker's name comes from the
        // first one and the starting question time from the last one.
        if (replyList == null) return;

        String questionTime = replyList.get(replyList.size() - 1).getAddtime();
        String askerName    = replyList.get(0).getUsername(),
                replyTime = "";
        // Each reply overwrites questionTime or replyTime, so afterwards they hold the times of
        // the last asker message and the last staff reply in array order. The final check compares
        // them as text, which matches time order only when both share one fixed-width format. With
        // no staff reply, replyTime stays empty, any non-empty questionTime compares greater, and
        // a canned reply is appended.
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);

            QuestionDetailsList reply = new Gson().fromJson(jsonObject.toString(), QuestionDetailsList.class);

            // A worker id of "0" marks the asker's own follow-up. It is rewritten to "-1", the id
            // title items use, and given the asker's name, so the builder methods treat it like a
            // title item.
            if ("0".equals(reply.getWorkerid())) {
                // 用户自己的追问，显示为提问者
                reply.setWorkerid("-1");
                reply.setUsername(TextUtils.isEmpty(askerName) ? "" : askerName);
                questionTime = reply.getAddtime();  // 记录，提问或追加提问时间
            } else replyTime = reply.getAddtime();  // 记录，我的问题被回复时间

            // Encodes the content to URL form in UTF-8 and decodes it straight back. A null
            // content makes encode throw; the exception is caught and the content stays as it was.
            try {
                String encodeText = URLEncoder.encode(reply.getReply_content(), "UTF-8");
                String decodeText = URLDecoder.decode(encodeText, "UTF-8");
                reply.setReply_content(decodeText);
            } catch (Exception e) {
                e.printStackTrace();
                reply.setReply_content(reply.getReply_content());
            }
            // Replies are appended in array order after the title items, and nothing re-sorts
            // them.
            replyList.add(reply);
        }
        // 最后一次提问晚于最后一次回复时，展现 「已经收到...」
        if (!TextUtils.isEmpty(questionTime) && questionTime.compareTo(replyTime) > 0)
            replyList.add(createDefaultReply(questionTime));
    }

    // 处理标题数据
    private void parseTitles(JSONArray array) {
        // Starts a new list on every response, dropping items appended earlier. Each title becomes
        // an asker item with worker id "-1", holding its problem description and attachment.
        // Titles that Gson returns as null are skipped.
        replyList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            QuestionDetailsTitle title = new Gson().fromJson(jsonObject.toString(), QuestionDetailsTitle.class);
            if (title == null) continue;
            QuestionDetailsList titles = new QuestionDetailsList();
            titles.setWorkerid("-1");
            titles.setUserid(title.getUserid());
            titles.setUsername(title.getUsername());
            titles.setReply_content(title.getProblem_description());
            titles.setReply_attachment(title.getProblem_attachment());
            titles.setAddtime(title.getAddtime());
            // Overwritten for each title, so the last title's state is the one kept.
            replyState = title.getState();
            replyList.add(titles);
        }
    }

    /***
     * 投诉成功后追加的记录
     */
    private QuestionDetailsList buildComplaintSuccess(String complaintTime, String complaintContent) {
        QuestionDetailsList details = null;
        // Returns a copy of the first asker ("-1") entry, with the complaint text behind a success
        // prefix and the complaint time. Returns null when replyList has no such entry.
        for (QuestionDetailsList reply : replyList) {
            if (!"-1".equals(reply.getWorkerid())) continue;
            details = new QuestionDetailsList();
            details.setWorkerid(reply.getWorkerid());
            details.setWorkername(reply.getWorkername());
            details.setUserid(reply.getUserid());
            details.setUsername(reply.getUsername());
            details.setReply_content("【投诉成功】" + complaintContent);
            details.setAddtime(complaintTime);
            return details;
        }
        return details;
    }

    /** 继续提问后追加的用户记录 */
    private QuestionDetailsList buildComplaintReply(String content, String addTime, String attachment) {
        // Same search as buildComplaintSuccess, but the copy carries the follow-up's own content,
        // attachment and time. Returns null when no asker entry exists.
        QuestionDetailsList details = null;
        for (QuestionDetailsList reply : replyList) {
            if (!"-1".equals(reply.getWorkerid())) continue;
            details = new QuestionDetailsList();
            details.setWorkerid(reply.getWorkerid());
            details.setWorkername(reply.getWorkername());
            details.setUserid(reply.getUserid());
            details.setUsername(reply.getUsername());
            details.setReply_attachment(attachment);
            details.setReply_content(content);
            details.setAddtime(addTime);
            return details;
        }
        return details;
    }

    private QuestionDetailsList buildStarRankItem(int rankStar, String addTime) {
        // Holds only the star rank and the time; the tags travel separately as the extras list.
        QuestionDetailsList details = new QuestionDetailsList();
        details.setStarRank(rankStar);
        details.setAddtime(addTime);
        return details;
    }

    /**
     * Sets the alpha of this activity's own window, which dims or restores the whole screen. It
     * runs on every animator frame.
     */
    private void setWindowAlpha(float alpha) {
        Window           window = MyQuestionsDetailsActivity.this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    /**
     * Null or empty hints are dropped. The toast is shown from a runnable posted to uiHandler
     * rather than directly.
     */
    private void showToast(String hint) {
        if (!TextUtils.isEmpty(hint)) {
            uiHandler.post(() -> ToastUtils.makeText(activityContext, hint, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Callback from the rating pop window. It hides the bottom bar and appends a star row. The
     * float rank is truncated by the cast, so 4.5 becomes 4.
     */
    @Override
    public void onAssessSubmitted(float rankStar, List<TiWenStar> evaluates, String tiWenStarInfo) {
        //更新 UI
        updateStateViews(5);
        if (detailsAdapter != null) detailsAdapter.addStarRankItem((int) rankStar, evaluates, tiWenStarInfo);
    }

    /** 解析 评论 数据，用作展示 */
    private List<TiWenStar> buildEvaluateList(int starrank, String judge) {
        // Returns null for an empty judge or a rank of 0 or less. Ranks 1–2, 3 and 4–5 each get a
        // fixed set of four tags, all starting unselected, and a rank above 5 gets an empty list.
        if (!TextUtils.isEmpty(judge) && starrank > 0) {
            List<TiWenStar> extralList = new ArrayList<>();
            // split takes a regex, so the bar is escaped. A judge made of two tags joined by a bar
            // yields two entries.
            String[]        evaluates  = judge.split("\\|");
            switch (starrank) {
                case 1:
                case 2:
                    extralList.add(new TiWenStar("答非所问", false));
                    extralList.add(new TiWenStar("逻辑混乱", false));
                    extralList.add(new TiWenStar("回答延迟", false));
                    extralList.add(new TiWenStar("态度不好", false));
                    break;
                case 3:
                    extralList.add(new TiWenStar("讲解一般", false));
                    extralList.add(new TiWenStar("逻辑还行", false));
                    extralList.add(new TiWenStar("回答一般", false));
                    extralList.add(new TiWenStar("态度一般", false));
                    break;
                case 4:
                case 5:
                    extralList.add(new TiWenStar("回答及时", false));
                    extralList.add(new TiWenStar("讲解清晰", false));
                    extralList.add(new TiWenStar("解题专业", false));
                    extralList.add(new TiWenStar("态度很好", false));
                    break;
            }
            // 标记服务器返回的已选评价
            for (int i = 0; i < extralList.size(); i++) {
                // A tag is selected when some judge entry equals its text exactly, and entries
                // that match no tag are ignored. For example, rank 4 with two of the positive tags
                // in judge marks those two of the four.
                for (int j = 0; j < evaluates.length; j++) {
                    if (evaluates[j].equals(extralList.get(i).getEvaluate())) {
                        extralList.get(i).setSelected(true);
                        break;
                    }
                }
            }
            return extralList;
        }
        return null;
    }

    /**
     * Serves the NetworkImageViews built by buildImageViews as pages, without creating views
     * itself.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private List<NetworkImageView> images;

        /**
         * Replaces the page list. Because getItemPosition returns POSITION_NONE,
         * notifyDataSetChanged makes the pager rebuild every page.
         */
        public void setImages(List<NetworkImageView> images) {
            this.images = images;
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero pages.
            return (images != null && images.size() > 0) ? images.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE tells the ViewPager that no old page keeps its place, so after setImages
         * it destroys and re-creates every page.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The view built for this position is returned as its own key, which is what
            // isViewFromObject checks.
            final NetworkImageView imageView = images.get(position);

            // 点击关闭大图
            imageView.setOnClickListener(view -> {
                if (imageDialog != null) imageDialog.dismiss();
            });

            // 长按保存照片
            imageView.setOnLongClickListener(v -> {
                // A long press offers to save the image. It saves only when the drawable is a
                // BitmapDrawable. The file name is the current time, an underscore and the page
                // number counted from 1, so the third page ends in _3.jpg. The listener returns
                // false, so the long press is not consumed.
                showTwoButtonDialog(null, "是否保存当前图片？", "确定", (dialog, description) -> {
                    // save the picture to local
                    if (imageView.getDrawable() instanceof BitmapDrawable) {
                        ShareHelper.saveImageToGallery(activityContext,
                                ((BitmapDrawable) (imageView.getDrawable())).getBitmap(),
                                DateStringUtils.formatCurrentTime("yyyyMMddHHmmss") + "_" + (position + 1) + ".jpg");
                        showToast("保存成功~");
                    }
                }, "取消", null);
                return false;
            });

            if (container.getParent() != null) container.removeView(imageView);
            container.addView(imageView);

            return imageView;
        }
    }
}
