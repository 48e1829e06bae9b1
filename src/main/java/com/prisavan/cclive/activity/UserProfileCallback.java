/*
 * Receives the sender profile for one chat message, fills the prepared Chatlog with icon URL,
 * display name, text and timestamp, and posts the result to the activity's UI handler. Messages
 * from others take their name and icon from the returned profile. The user's own messages take
 * them from the stored account and the activity's nickname. Senders whose identifier is in a fixed
 * list are shown as "主持人". On failure the chat log is left unfilled and only the adapter is
 * refreshed.
 */
package com.prisavan.cclive.activity;

import android.text.TextUtils;

import app.adapters.ChatMessageAdapter;
import com.prisavan.App;
import com.prisavan.bean.Chatlog;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

class UserProfileCallback implements TIMValueCallBack<TIMUserProfile> {
    final CCAppointmentLiveActivity activity;
    final ChatMessageAdapter adapter;
    final TIMMessage message;
    final Chatlog chatlog;
    final boolean flag;

    UserProfileCallback(final CCAppointmentLiveActivity ccAppointmentLiveActivity, final ChatMessageAdapter adapter, final TIMMessage message, final Chatlog chatlog, final boolean flag) {
        this.activity = ccAppointmentLiveActivity;
        this.adapter = adapter;
        this.message = message;
        this.chatlog = chatlog;
        this.flag = flag;
    }

    @Override
    public void onError(final int n, final String s) {
        // The adapter is touched only through the UI handler, here as in onSuccess.
        this.activity.uiHandler.post(new ProfileErrorRunnable(this));
    }

    @Override
    public void onSuccess(final TIMUserProfile timUserProfile) {
        String nickname;
        String s;
        String iconURL;
        if (!this.message.isSelf()) {
            String identifier = null;
            // A null profile gives no icon and an empty name, which falls back to the "游客" label
            // below.
            if (timUserProfile != null) {
                nickname = timUserProfile.getNickName();
                iconURL = timUserProfile.getFaceUrl();
                identifier = timUserProfile.getIdentifier();
            } else {
                iconURL = null;
                nickname = "";
            }
            String string = nickname;
            if (TextUtils.isEmpty(nickname)) {
                string = "游客";
            }
            String s2;
            // A listed identifier replaces the name with "主持人"; a null identifier, as from a null
            // profile, keeps the nickname or "游客".
            if (identifier != null && (identifier.equals("A896A3DBB17F42F6") || identifier.equals("014F4E0FB0BA7CB3") || identifier.equals("AAD5DAB6908A11C9") || identifier.equals("01A3DC414A2583B6") || identifier.equals("0FE4C9BFBDB150EB") || identifier.equals("16A7CED5EB64C541") || identifier.equals("91C6F54835DE124E") || identifier.equals("9BD75018B7F03980") || identifier.equals("4D1290D12DE5E11D") || identifier.equals("B0F051FBBA753910") || identifier.equals("E7C4583D78F90064") || identifier.equals("16724682BD964E3A") || identifier.equals("3474A154164B159B") || identifier.equals("462D049EB2338AFA"))) {
                s2 = "主持人";
            }
            else {
                s2 = string;
            }
            s = s2;
            // From here on, nickname carries the icon URL passed to setIcourl, while s holds the
            // display name.
            nickname = iconURL;
        }
        else {
            final String uid = App.loadAccount(this.activity.activityContext).getUid();
            // A null uid, or one outside the same identifier list, uses the activity's nickname; a
            // listed uid gets "主持人".
            if (uid == null || (!uid.equals("A896A3DBB17F42F6") && !uid.equals("014F4E0FB0BA7CB3") && !uid.equals("AAD5DAB6908A11C9") && !uid.equals("01A3DC414A2583B6") && !uid.equals("0FE4C9BFBDB150EB") && !uid.equals("16A7CED5EB64C541") && !uid.equals("91C6F54835DE124E") && !uid.equals("9BD75018B7F03980") && !uid.equals("4D1290D12DE5E11D") && !uid.equals("B0F051FBBA753910") && !uid.equals("E7C4583D78F90064") && !uid.equals("16724682BD964E3A") && !uid.equals("3474A154164B159B") && !uid.equals("462D049EB2338AFA"))) {
                s = this.activity.nickname;
            }
            else {
                s = "主持人";
            }
            // Own messages show the account's stored icon, loaded again through App.loadAccount.
            iconURL = App.loadAccount(this.activity.activityContext).getIcon();
            nickname = iconURL;
        }
        this.chatlog.setIcourl(nickname);
        this.chatlog.setNickname(s);
        // In both branches, the content and time come from the message itself.
        this.chatlog.setChatcontent(this.activity.messageToText(this.message));
        this.chatlog.setTimestamp(this.message.timestamp());
        // The filled chat log reaches the list only through this posted runnable.
        this.activity.uiHandler.post(new ProfileSuccessRunnable(this));
    }
}
