package com.prisavan.utils;

import android.content.Intent;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.Account;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Every period, asks the backend whether the signed-in session is still valid. When the server
 * refuses it (the account signed in elsewhere), the user data is cleared and the sign-in screen
 * opens with the "signed in elsewhere" notice.
 */
public class CheckOnlineTask extends PeriodicTask {

    public CheckOnlineTask(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void onTick() {
        Account account = App.loadAccount(activity);
        // With nobody signed in, no request is sent.
        if (account == null || account.getSessionid() == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", account.getSessionid());
        params.put("from", "androidapp");
        HttpRequestUtil.sendRequest(activity, "CheckOnlineTask", App.apiHost + "/userInfo/refreshSession", "【登录_注册】检查在线状态",
                params, response -> {
                    try {
                        // A missing errcode reads as 0 and counts as still signed in.
                        if (new JSONObject(response).optInt("errcode") != 0) {
                            signedOut();
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON is only logged; the session stays.
                        AppLogger.logWarn("CheckOnlineTask", "not json: " + response);
                    }
                }, error -> AppLogger.logWarn("CheckOnlineTask", String.valueOf(error.getMessage())));
    }

    private void signedOut() {
        // Stopped first so no later tick signs out a second time.
        App.getInstance().stopPeriodicTask();
        App.clearUserData();
        // Named by class name; isOnline true is what this path hands the sign-in screen. NEW_TASK
        // lets it start even from a context outside a task.
        Intent intent = new Intent().setClassName(activity, "com.prisavan.loginandregister.ChooseLoginModeActivity")
                .putExtra("isOnline", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // Runs after startActivity, so the sign-in screen is already requested when the old
        // screens close.
        App.finishAllActivities();
    }
}
