/*
 * Shows a chat input docked at the bottom of the screen, with an emoji panel. The send button
 * trims the text, hands non-empty text to the room activity held in CCLiveChatRoomHolder, clears
 * the box and closes the dialog; empty input leaves it open. The emoji popup, its toggle button
 * and the emoji fragment all act on the same EmojiconEditText. The choice between system and
 * built-in emoji is read from the RECENT_EMOJI preferences. On destroy, the room's
 * chatDialogShowing flag is reset and the soft keyboard is hidden.
 */
package com.prisavan.cclive.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.prisavan.activities.BaseActivity;
import com.prisavan.cclive.view.CCLiveChatRoomHolder;
import com.prisavan.emojiUtil.EmojiconEditText;
import com.prisavan.emojiUtil.EmojiconGridFragment;
import com.prisavan.emojiUtil.EmojiconsFragment;
import com.prisavan.emojiUtil.EmojiconsPopup;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.LoginUtils;
import com.prisavan_health.R;

import emoji.Emojicon;

public class CCLiveChatDialogActivity extends BaseActivity implements View.OnClickListener, EmojiconsFragment.OnEmojiconBackspaceListener, EmojiconGridFragment.OnEmojiconClickedListener
{
    private View rootView;			// 最外层的View
    private EmojiconEditText chatInput;
    private EmojiconsPopup emojiPopup;
    private EmojiconsFragment emojiFragment;
    private ImageView emojiButton;
    private CipherSharedPreferences recentEmojiPrefs;
    private String inputText;

    @Override
    public void setupStatusBar() {
        LoginUtils.setStatusBar(this, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.zhanshi_send_msg://发送消息
                // Leading and trailing spaces are dropped, so input of only spaces counts as empty
                // and nothing is sent.
                inputText = chatInput.getText().toString().trim();
                if (!TextUtils.isEmpty(inputText)) {
                    // Relies on the room activity being set in CCLiveChatRoomHolder while this
                    // dialog is open.
                    CCLiveChatRoomHolder.chatRoomActivity.sendChatMessage(inputText);
                    chatInput.getText().clear();
                    // The dialog closes only after a send; onDestroy then resets the room flag and
                    // hides the keyboard.
                    finish();
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 填充布局
        rootView = LayoutInflater.from(activityContext).inflate(R.layout.popuwindow_zhanshi_chat, null);
        // Must come before initViews, whose findViewById calls look inside this layout.
        setContentView(rootView);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // 宽度充满全屏，停靠在底部
        layoutParams.width = display.getWidth();
        layoutParams.gravity = Gravity.BOTTOM;
        // The edited params take effect only once they are written back to the window here.
        getWindow().setAttributes(layoutParams);
        // 处理这个界面所有逻辑
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The room activity's flag, when that activity is set, is cleared on every destroy,
        // including the finish after a send.
        if (CCLiveChatRoomHolder.chatRoomActivity != null) {
            CCLiveChatRoomHolder.chatRoomActivity.chatDialogShowing = false;
        }
        //在退出的时候隐藏键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hide request is sent only while an input method is active, using the window token of
        // the root view.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    private void initViews()
    {
        // This store supplies the useSystemDefault choice read below; when no value is stored,
        // false selects the built-in emoji set.
        recentEmojiPrefs = new CipherSharedPreferences(activityContext, "RECENT_EMOJI", Context.MODE_PRIVATE);
        // 获取编辑框
        chatInput = (EmojiconEditText) findViewById(R.id.etContent_act_chat_room);
        // 判断是否使用系统emoji
        if (recentEmojiPrefs != null) {
            chatInput.setUseSystemDefault(recentEmojiPrefs.getBoolean("useSystemDefault", false));
        }
        // 获取点击表情的按钮
        emojiButton = (ImageView) findViewById(R.id.btnEmoji_act_chat_room);
        // 为发送按钮设置点击侦听事件
        View sendBtn = findViewById(R.id.zhanshi_send_msg);
        // Send clicks reach onClick, which matches the zhanshi_send_msg id.
        sendBtn.setOnClickListener(this);
        // 配置emoji弹出框
        emojiPopup = EmojiconsPopup.with(this);
        // The footer and content views anchor the popup, and setEditText makes inserted emoji land
        // in chatInput.
        emojiPopup.setFooterView(findViewById(R.id.act_chat_room_footer_for_emojiicons));
        emojiPopup.setContentLayout(findViewById(R.id.zhanshi_chat_popuwindowlinearlayout));
        emojiPopup.setEditText(chatInput);
        // 为emoji弹出按钮设置事件监听
        emojiPopup.setEmojiButton(emojiButton);
        // 对emoji弹框设置状态监听，根据弹窗是否显示设置不同的按钮图标
        emojiPopup.setOnToggleListener(new EmojiconsPopup.OnSoftKeyboardListener() {
            @Override
            public void onPopupToggled(View view, boolean isShown) {
                if (isShown) {
                    emojiButton.setImageResource(R.drawable.icon_dialogue_face_pre);
                } else {
                    emojiButton.setImageResource(R.drawable.act_chat_room_emoji);
                }
            }
        });
        // 配置emoji的fragment
        emojiFragment = (EmojiconsFragment)getSupportFragmentManager().findFragmentById(R.id.act_chat_room_emoji_layout);
        // 设置emoji的切换事件，true表示使用系统emoji
        emojiFragment.setOnKeyboardToggleListener(new EmojiconsFragment.OnKeyboardToggleListener() {
            @Override
            public void onKeyboardToggled(View view,
                    boolean isUsingSystemKeyboard) {
                if (chatInput != null) {
                    chatInput.setUseSystemDefault(isUsingSystemKeyboard);
                    // Setting the text to itself redraws the content in the newly chosen emoji
                    // mode; the next line puts the cursor back at the end, where setText would not
                    // leave it.
                    chatInput.setText(chatInput.getText() + "");
                    chatInput.setSelection(chatInput.getText().length());
                }
            }
        });
    }
    @Override
    public void onEmojiconBackspaceClicked(View view) {
        // Called by the emoji fragment; the null checks cover calls that arrive before initViews
        // has found the views.
        if (chatInput != null && emojiFragment != null) {
            emojiFragment.backspace(chatInput);
        }
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the chosen emoji into chatInput through the fragment, under the same guard as
        // backspace.
        if (chatInput != null && emojiFragment != null) {
            emojiFragment.input(chatInput, emojicon);
        }
    }
}
