/*
 * Uses a server check to decide whether the signed-in user may study one course, then opens a
 * study page or shows a prompt dialog. A caller builds the object, may add string extras or order
 * info, and calls checkUserPower. Its reply fills the state, record id, relearn mark and class
 * type, and handleCourseState turns the state into a page launch or a dialog. State "2" opens
 * targetClass with the extras or, when targetClass is null, a page chosen by moduleType. A
 * dialog's confirm button maps its code to buying, signing, relearning or unfreezing, and the
 * relearn path can call checkUserPower again.
 */
package com.prisavan.utils;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.activities.ConfirmationOrdersActivity;
import com.prisavan.activities.MyNotesActivity;
import com.prisavan.activities.MyVIPCourseActivity;
import com.prisavan.activities.SelectUnitActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.SubmitRestudyInfoActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.view.ToastUtils;
import com.prisavan.view.TextDialog;
import com.prisavan.view.ButtonDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程学习入口：检查用户课程权限后跳转到对应页面
 */
public class CourseStudyEntry {
    /**
     * Launches every page and dialog. The module, paper and course-opener paths cast it to
     * BaseActivity, so those paths throw ClassCastException for any other Context.
     */
    private Context context;

    /**
     * After the constructor this holds the caller's value. If the caller passed "1" and App has
     * homeCourses, it holds that object's category id as a string instead. It is sent to the power
     * check and used by the buy and relearn actions.
     */
    private String categoryId;
    // 课程id
    private String courseId;
    private String courseName;
    // 使用模块类型
    private String moduleType;
    /**
     * Passed as the title to ModuleNavigator when a module page is opened.
     */
    private String paperTitle;
    /**
     * Each entry becomes a string extra on the targetClass intent. setExtras stores the caller's
     * map itself, so entries added before the page opens are included.
     */
    private Map<String, String> extraStrings;
    /**
     * Copied onto the targetClass intent after the string extras, so an int here replaces a string
     * extra with the same key.
     */
    private Map<String, Integer> extraInts;

    // 接口返回的课程状态
    private String state;
    /**
     * Read from the "CXMark" field of the power check. "1" sends the relearn button to the restudy
     * form, and any other non-empty value sends it to the faster-relearn request.
     */
    private String cxMark;
    /**
     * Read from "banxing" in the power check and compared with ownedClassType when the state is
     * "2".
     */
    private String classType;

    /**
     * The two class types must match before a page opens, but only when both are non-empty;
     * otherwise the check is skipped.
     */
    private String ownedClassType;
    /**
     * The "id" from the power check, passed as the "id" extra of the restudy form.
     */
    private String courseRecordId;

    private long lastToastTime = 0; // 记录最后一次显示Toast的时间


    /**
     * When null, state "2" falls back to the page chosen by moduleType.
     */
    private Class targetClass;

    /**
     * Chooses the buy action. True opens the order confirmation page with the order maps; false
     * opens the course list for the category.
     */
    private boolean orderMode;
    /**
     * Set by setOrderInfo. When true, state "2" hands off to CourseOpener with the pay fields and
     * skips the class check and the page launch.
     */
    private boolean orderSet;

    private String payTitle;
    private String payPrice;
    private String payCategory;
    private String payNote;
    /**
     * Each map's entries become extras of the order confirmation page: strings first, then ints,
     * then serializable objects.
     */
    private Map<String, String> orderStrings;
    private Map<String, Integer> orderInts;
    private Map<String, Serializable> orderObjects;

    /**
     * Holds only the most recently created dialog. Both buttons dismiss whatever this points to at
     * click time.
     */
    private TextDialog dialog;

    /**
     * categoryId must be non-null, because it is compared with "1" before any other use. state
     * starts empty rather than null.
     */
    public CourseStudyEntry(Context context, String categoryId, String courseId, String courseName, Class targetClass) {
        orderMode = false;
        orderSet = false;
        state = "";
        if (categoryId.equals("1") && App.getInstance().homeCourses != null) {
            categoryId = App.getInstance().homeCourses.getCategoryId() + "";
        }
        this.context = context;
        this.categoryId = categoryId;
        this.courseId = courseId;
        this.courseName = courseName;
        this.targetClass = targetClass;
    }

    /**
     * 快速重学课程
     */
    private void requestFasterRelearn() {
        Map<String, String> param = new HashMap<>();
        param.put("uid", App.loadAccount(context).getUid());
        param.put("sessionid", App.loadAccount(context).getSessionid());
        param.put("courseid", courseId);

        // The request is tagged with the calling page's simple class name. The success callback
        // parses the JSON reply, and the error callback only shows a network toast.
        HttpRequestUtil.sendRequest(context, context.getClass().getSimpleName(),
                App.apiHost + "/myStudyCenter/fasterRelearn",
                "【我的课程】快速重学课程", param,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errcode = jsonObject.optInt("errcode");
                        String errmsg = jsonObject.optString("errmsg");
                        // The server message is shown whatever the errcode, with code "-1", so its
                        // confirm button only closes the dialog.
                        showTipDialog(errmsg, "-1", "确定", "", "", "");
                        if (errcode == 0) {
                            // On success the permission check runs again, so the refreshed course
                            // state decides the next dialog or page.
                            checkUserPower();
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is only logged; the user sees nothing.
                        e.printStackTrace();
                    }
                }, error -> ToastUtils.makeText(context, "网络异常,请检查网络设置。", Toast.LENGTH_LONG).show()
        );
    }

    /**
     * Asks the server whether the pre-exam question pages are open for this course and moduleType.
     * Only module types "6" and "293" reach this method.
     */
    private void checkExamPermission() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("courseId", courseId);
        map.put("moduleId", moduleType);
        map.put("market", App.channelName);
        map.put("from", "www");

        HttpRequestUtil.sendRequest(context, context.getClass().getSimpleName(),
                App.apiHost + "/index/yaTiIsOpen",
                "【考试与课程】判断用户考前压题权限", map,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errcode = jsonObject.optInt("errcode");
                        String errmsg = jsonObject.optString("errmsg");
                        if (errcode == 0) {
                            // Missing examtime or changekaoqitimes fields are passed on as empty
                            // strings rather than left out.
                            String endTime = jsonObject.has("examtime") ? jsonObject.optString("examtime") : "";
                            String changekaoqitimes = jsonObject.has("changekaoqitimes") ? jsonObject.optString("changekaoqitimes") : "";
                            // A successful reply without "state" leads to a toast instead of a
                            // page.
                            if (jsonObject.has("state")) {
                                String state = jsonObject.optString("state");
                                // 跳转到考前压题列表
                                context.startActivity(new Intent(context, SelectUnitActivity.class)
                                        .putExtra("EndTimeId", endTime)
                                        .putExtra("state", state)
                                        .putExtra("type", moduleType)
                                        .putExtra("changekaoqitimes", changekaoqitimes));

                            } else {
                                ToastUtils.makeText(context, "考前押题暂未开放", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            // A non-zero errcode shows the server message in a dialog whose
                            // confirm button only closes it.
                            showTipDialog(errmsg, "-1", "确定", "", "", "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> ToastUtils.makeText(context, "网络异常,请检查网络设置。", Toast.LENGTH_LONG).show());
    }

    private void openTargetActivity() {
        // Builds a fresh intent on each call, so extras from earlier launches never carry over.
        Intent intent = new Intent(context, targetClass);
        if (extraStrings != null) {
            for (Map.Entry<String, String> entry : extraStrings.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                intent.putExtra(key, value);
            }

        }
        if (extraInts != null) {
            for (Map.Entry<String, Integer> entry : extraInts.entrySet()) {
                String key = entry.getKey();
                Integer value = entry.getValue();
                intent.putExtra(key, value);
            }
        }
        context.startActivity(intent);
    }

    private void openModuleActivity() {
        // A null or empty moduleType opens nothing at all.
        if (moduleType != null && !moduleType.isEmpty()) {
            courseName.equals("");
            switch (moduleType) {
                case "11":
                case "31":
                case "17":
                default:
                    // Cases "11", "31" and "17" share the default branch, so they and any unlisted
                    // type go through ModuleNavigator. Integer.parseInt throws
                    // NumberFormatException if moduleType is not a number, such as "abc".
                    ModuleNavigator navigator = new ModuleNavigator(Integer.parseInt(moduleType), paperTitle, (BaseActivity) context);
                    navigator.setFromClass("www");
                    navigator.setCourseId(courseId);
                    navigator.startTargetActivity();
                    break;
                // Types "5" and "46" open the same unit list and differ only in the "type" extra.
                case "5":
                    context.startActivity(new Intent(context, SelectUnitActivity.class)
                            .putExtra("type", "5")
                            .putExtra("courseId", courseId));
                    break;
                case "13": // 笔记
                    context.startActivity(new Intent(context, MyNotesActivity.class));
                    break;
                case "46":
                    context.startActivity(new Intent(context, SelectUnitActivity.class)
                            .putExtra("type", "46")
                            .putExtra("courseId", courseId));
                    break;
                case "6":
                case "293":
                    // 检查考前压题权限
                    checkExamPermission();
                    break;
                case "7": // 错题
                    context.startActivity(new Intent(context, WrongTopicsAndCollectionActivity.class)
                            .putExtra("isWrong", true)
                            .putExtra("fromClass", "www"));
                    break;
                case "12": // 收藏
                    context.startActivity(new Intent(context, WrongTopicsAndCollectionActivity.class)
                            .putExtra("isWrong", false)
                            .putExtra("fromClass", "www"));
                    break;
                case "30":
                    // 针对性练习
                    PaperLoader paperLoader = new PaperLoader((BaseActivity) context, 30, "针对性练习", courseId);
                    paperLoader.setFrom("www");
                    paperLoader.loadLastPaper("-5");
                    break;
            }
        }
    }
    public void setOrderInfo(BaseActivity activity, String payTitle, String payPrice, String payCategory, String payNote) {
        // Stores only the flag and the four pay strings. From then on, state "2" opens
        // CourseOpener instead of the study page.
        orderSet = true;
        this.payTitle = payTitle;
        this.payPrice = payPrice;
        this.payCategory = payCategory;
        this.payNote = payNote;
    }
    public void setExtras(Map<String, String> extras) {
        // The map is kept by reference, not copied.
        this.extraStrings = extras;
    }

    /**
     * Public entry point. It sends uid, session id, course id and category id, and every later
     * step in this class follows from its reply.
     */
    public void checkUserPower() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("courseid", courseId);
        map.put("categoryId", categoryId);

        HttpRequestUtil.sendRequest(context, context.getClass().getSimpleName(),
                App.apiHost + "/myStudyCenter/checkUserPower",
                "【新官网学习中心】检查用户权限", map,
                // 请求成功回调接口
                response -> {
                    // 数据解析
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errcode = jsonObject.optInt("errcode");
                        // A non-zero errcode shows the server message in a close-only dialog and
                        // leaves all stored fields unchanged.
                        if (errcode == 0) {
                            if (jsonObject.has("state")) {
                                state = jsonObject.optString("state");
                                // handleCourseState runs before id, CXMark and banxing are read
                                // from this same reply. The state "2" class comparison therefore
                                // sees classType from an earlier reply, or null on the first call,
                                // which skips the comparison. Dialog buttons read cxMark and
                                // courseRecordId only when clicked, after this callback has stored
                                // them.
                                handleCourseState(categoryId, courseId, courseName);
                            }

                            if (jsonObject.has("id")) {
                                courseRecordId = jsonObject.optString("id");
                            }

                            if (jsonObject.has("CXMark")) {
                                cxMark = jsonObject.optString("CXMark");
                            }

                            if (jsonObject.has("banxing")) {
                                classType = jsonObject.optString("banxing");
                            }


                        } else {
                            String errmsg = jsonObject.optString("errmsg");
                            showTipDialog(errmsg, "-1", "确定", "", "", "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                // 网络异常回调接口
                error -> ToastUtils.makeText(context, "网络异常,请检查网络设置。", Toast.LENGTH_LONG).show()
        );
    }


    /**
     * The parameters shadow the fields of the same names. Its one caller, checkUserPower, passes
     * the field values.
     */
    private void handleCourseState(String categoryId, String courseId, String courseName) {
        // An empty state string from the server gets the same throttled toast as an unknown state.
        if (state != null && !state.isEmpty()) {
            String code = "";
            // The known states are 0, 1, 2, 3, 4, 5 and 13. This switch copies a known state into
            // code and sends anything else to the throttled toast.
            switch (state) {
                case "0":
                    code = "0";
                    break;
                case "13":
                    code = "13";
                    break;
                case "1":
                    code = "1";
                    break;
                case "2":
                    code = "2";
                    break;
                case "5":
                    code = "5";
                    break;
                case "3":
                    code = "3";
                    break;
                case "4":
                    code = "4";
                    break;
                default:
                    // Toasts are throttled to one per 2000 ms. A second unknown state 1500 ms
                    // after the first shows nothing, while one 2500 ms after shows the toast
                    // again. The method returns either way.
                    if (System.currentTimeMillis() - lastToastTime > 2000) {
                        lastToastTime = System.currentTimeMillis();
                        ToastUtils.makeText(context, "异常情况，详情请咨询您的私人学习顾问", Toast.LENGTH_LONG).show();
                        return;
                    }
                    return;
            }
            // Every state except "2" shows a dialog whose code is the state itself, so
            // showTipDialog can map the button to an action. "13" has no action there, so its
            // confirm button only closes the dialog.
            switch (code) {
                case "0":
                    showTipDialog("你还未购买此课程哦~", "0", "去购买", categoryId, courseId, courseName);
                    break;
                case "13":
                    showTipDialog("定金单学习时间已结束\n请支付尾款后继续学习", "13", "支付尾款", categoryId, courseId, courseName);
                    break;
                case "1":
                    showTipDialog("您还未签署相关协议，请签署后再来学习~", "1", "立即签署", categoryId, courseId, courseName);
                    break;
                case "2":
                    if (orderSet) {
                        CourseOpener opener = new CourseOpener((BaseActivity) context, payTitle, payPrice, payCategory, payNote);
                        opener.open();
                        return;
                    }
                    // Class types are compared only when both are known. If they differ, the user
                    // is told to pick the purchased class and nothing opens.
                    if (ownedClassType != null && !ownedClassType.isEmpty() && classType != null && !classType.isEmpty()) {
                        if (ownedClassType.equals(classType)) {
                            if (targetClass != null) {
                                openTargetActivity();
                            } else {
                                openModuleActivity();
                            }
                        } else {
                            showTipDialog("请选择已购买的班型进行学习~", "-1", "确定", "", "", "");
                        }
                    } else {
                        if (targetClass != null) {
                            openTargetActivity();
                        } else {
                            openModuleActivity();
                        }
                    }
                    break;
                case "5":
                    showTipDialog("课程已冻结，解除冻结后方可继续学习~", "5", "申请解冻", categoryId, courseId, courseName);
                    break;
                case "3":
                    showTipDialog("课程失效，请购买后重新进入~", "3", "去购买", categoryId, courseId, courseName);
                    break;
                case "4":
                    showTipDialog("课程已过期，申请重学通过后方可继续学习~", "4", "申请重学", categoryId, courseId, courseName);
                    break;
            }
        } else {
            if (System.currentTimeMillis() - lastToastTime > 2000) {
                ToastUtils.makeText(context, "异常情况，详情请咨询您的私人学习顾问", Toast.LENGTH_LONG).show();
                lastToastTime = System.currentTimeMillis();
            }
        }
    }


    private void showTipDialog(String tip, String code, String btnMsg, String categoryId, String courseId, String courseName) {
        // The confirm callback picks its action from code only when clicked. The cancel button
        // only closes the dialog, and the dialog is cancelable because isClose is true.
        showCustomDialog("提示", tip, btnMsg, new ButtonDialog.ButtonClickCallback() {
            @Override
            public void onClick(int postion, View view) {
                int actionType = -1;

                // 解析 code 对应的操作类型
                switch (code) {
                    case "0":
                        actionType = 0;  // 去购买
                        break;
                    case "3":
                        actionType = 1;  // 课程失效，去购买
                        break;
                    case "1":
                        actionType = 2;  // 跳转签署协议
                        break;
                    case "4":
                        actionType = 3;  // 重学
                        break;
                    case "5":
                        actionType = 4;  // 解冻
                        break;
                    default:
                        actionType = -1;
                        break;
                }

                // 根据 actionType 执行不同的操作
                switch (actionType) {
                    case 0: // 去购买
                    case 1:
                        if (orderMode) {
                            Intent intent = new Intent(context, ConfirmationOrdersActivity.class);

                            if (orderStrings != null) {
                                for (Map.Entry<String, String> entry : orderStrings.entrySet()) {
                                    intent.putExtra(entry.getKey(), entry.getValue());
                                }
                            }
                            if (orderInts != null) {
                                for (Map.Entry<String, Integer> entry : orderInts.entrySet()) {
                                    intent.putExtra(entry.getKey(), entry.getValue());
                                }
                            }
                            if (orderObjects != null) {
                                for (Map.Entry<String, Serializable> entry : orderObjects.entrySet()) {
                                    intent.putExtra(entry.getKey(), entry.getValue());
                                }
                            }
                            // Start the activity with the intent
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, VIPCoursesActivity.class);
                            // The course list receives the category under the key "CateID".
                            intent.putExtra("CateID", categoryId);
                            context.startActivity(intent);
                        }
                        break;

                    case 2: // 跳转签署协议
                        context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                                .putExtra("courseId", courseId)
                                .putExtra("from", false));
                        break;

                    case 3: // 重学
                        // With a non-empty relearn mark from the server, "1" opens the restudy
                        // form with this category, and any other value requests a faster relearn
                        // directly.
                        if (cxMark != null && !cxMark.isEmpty()) {
                            if ("1".equals(cxMark)) {
                                context.startActivity(new Intent(context, SubmitRestudyInfoActivity.class)
                                        .putExtra("courseId", courseId)
                                        .putExtra("coursetype", "")
                                        .putExtra("coursename", courseName)
                                        .putExtra("validity", "")
                                        .putExtra("id", courseRecordId)
                                        .putExtra("CategoryID", categoryId)
                                );
                            } else {
                                requestFasterRelearn();
                            }
                        } else {
                            // Without a mark, the category decides. For 1210, 1016 and 1162 a
                            // faster relearn is requested. Any other category opens the restudy
                            // form with CategoryID set to "1414" rather than the course's own
                            // category. A null categoryId does nothing.
                            if (categoryId != null) {
                                if (categoryId.equals("1210") || categoryId.equals("1016") || categoryId.equals("1162")) {
                                    requestFasterRelearn();
                                } else {
                                    context.startActivity(new Intent(context, SubmitRestudyInfoActivity.class)
                                            .putExtra("courseId", courseId)
                                            .putExtra("coursetype", "")
                                            .putExtra("coursename", courseName)
                                            .putExtra("validity", "")
                                            .putExtra("id", courseRecordId)
                                            .putExtra("CategoryID", "1414")
                                    );
                                }
                            }
                        }
                        break;

                    case 4: // 解冻
                        // Unfreezing opens the user's course list with the state extra "3".
                        context.startActivity(new Intent(context, MyVIPCourseActivity.class)
                                .putExtra("state", "3")
                        );
                        break;

                    default:
                        break;
                }

                // The dialog is closed right after the action starts. A relearn request gets its
                // reply later, so its result dialog is not the one closed here.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }, "取消", new ButtonDialog.ButtonClickCallback() {
            @Override
            public void onClick(int i, View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }, true);
    }


    /**
     * Creates a new TextDialog on each call and stores it in dialog, so an earlier dialog that is
     * still open can no longer be closed through that field.
     */
    public void showCustomDialog(String title, String tip, String btnMsg, ButtonDialog.ButtonClickCallback onclick, String negativeButtonText, ButtonDialog.ButtonClickCallback negativeButtonCallback, boolean isClose) {
        // 创建提示弹窗实例
        dialog = TextDialog.create(context);

        // 设置标题和提示消息
        dialog.setTitleAndMessage(title, tip, Gravity.CENTER);
        // onclick goes on the confirm button and negativeButtonCallback on the cancel button.
        // isClose sets whether the dialog is cancelable.
        dialog.setConfirmButton(btnMsg, onclick);
        dialog.setCancelButton(negativeButtonText, negativeButtonCallback);
        dialog.setCancelable(isClose);

        // 显示弹窗
        dialog.show();
    }

}
