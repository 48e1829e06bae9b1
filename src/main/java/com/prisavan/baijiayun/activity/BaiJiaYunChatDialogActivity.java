/*
 * A window anchored to the bottom of the screen lets the user type chat text with an emoji panel
 * and hands the message to the live chat room activity reached through LiveChatRoomActivityHolder.
 * onCreate inflates the layout, stretches the window to the display width and pins it to the
 * bottom. initViews then wires the input box, the emoji popup and the emoji fragment. Sending a
 * non-blank message forwards it, clears the box and closes the window. onDestroy clears the chat
 * room's inChatActivity flag and hides the soft keyboard.
 */
package com.prisavan.baijiayun.activity;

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
import com.prisavan.baijiayun.view.LiveChatRoomActivityHolder;
import com.prisavan.emojiUtil.EmojiPopup;
import com.prisavan.emojiUtil.EmojiconEditText;
import com.prisavan.emojiUtil.EmojiconGridFragment;
import com.prisavan.emojiUtil.EmojiconsFragment;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.LoginUtils;
import com.prisavan_health.R;

import emoji.Emojicon;

public class BaiJiaYunChatDialogActivity extends BaseActivity implements View.OnClickListener ,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener,EmojiconGridFragment.OnEmojiconClickedListener {

    private EmojiconEditText chatInput;
    private ImageView emojiButton;
    private EmojiconsFragment emojiconsFragment;
    private CipherSharedPreferences recentEmojiPrefs;
    private EmojiPopup emojiPopup;
    private View popupView;

    /**
     * 聊天内容
     */
    private String messageText;

    /**
     * Must run after setContentView, since every lookup here searches the inflated popup layout.
     * The stored recent-emoji preferences decide whether the input starts with system emoji
     * rendering.
     */
    private void initViews() {
        recentEmojiPrefs = new CipherSharedPreferences(activityContext,
                "RECENT_EMOJI", MODE_PRIVATE);
        chatInput = (EmojiconEditText) findViewById(R.id.etContent_act_chat_room);
        if (recentEmojiPrefs != null) {
            chatInput.setUseSystemDefault(recentEmojiPrefs.getBoolean(
                    "useSystemDefault", false));
        }
        emojiButton = (ImageView) findViewById(R.id.btnEmoji_act_chat_room);
        findViewById(R.id.zhanshi_send_msg).setOnClickListener(this);

        // The popup gets the emoji area, the root layout, the input box and the toggle button. Its
        // toggle listener then swaps the button icon depending on whether the keyboard is showing.
        EmojiPopup popup = EmojiPopup.create(this);
        popup.setEmojiLayout(findViewById(R.id.act_chat_room_footer_for_emojiicons));
        popup.setRootLayout(findViewById(R.id.zhanshi_chat_popuwindowlinearlayout));
        popup.setEditText(chatInput);
        popup.setEmojiButton(emojiButton);
        emojiPopup = popup;
        emojiPopup.setOnToggleListener(new EmojiPopup.OnToggleListener() {

            @Override
            public void onToggle(View v, boolean keyBoardVisible) {
                if (keyBoardVisible) {
                    emojiButton.setImageResource(R.drawable.icon_dialogue_face_pre);
                } else {
                    emojiButton.setImageResource(R.drawable.act_chat_room_emoji);
                }
            }
        });

        // The fragment is taken from the layout and used at once, so the layout must declare it
        // under this id.
        emojiconsFragment = (EmojiconsFragment) getSupportFragmentManager().findFragmentById(R.id.act_chat_room_emoji_layout);
        emojiconsFragment.setOnSystemDefaultChangedListener(new EmojiconsFragment.OnSystemDefaultChangedListener() {

            @Override
            public void onSystemDefaultChanged(View view, boolean useSystemDefault) {
                if (chatInput != null) {
                    chatInput.setUseSystemDefault(useSystemDefault);
                    // Setting the text to its own string value makes the view render existing
                    // emoji again in the newly chosen style; the cursor is then put back at the
                    // end of the text.
                    chatInput.setText(chatInput.getText() + "");
                    chatInput.setSelection(chatInput.getText()
                            .length());
                }
            }
        });
    }

    @Override
    public void setupStatusBar(){
        LoginUtils.setStatusBarMode(BaiJiaYunChatDialogActivity.this,true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.zhanshi_send_msg:
                // Leading and trailing spaces are trimmed, so input made only of spaces sends
                // nothing and leaves the window open.
                messageText = chatInput.getText().toString().trim();
                if (!TextUtils.isEmpty(messageText)) {
                    // Relies on the holder's static reference to the chat room activity being set
                    // while this window is open.
                    LiveChatRoomActivityHolder.liveChatRoomActivity.sendChatMessage(messageText);
                    chatInput.getText().clear();
                    finish();
                }

                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(activityContext);
        popupView = inflater.inflate(R.layout.popuwindow_zhanshi_chat, null);
        setContentView(popupView);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = display.getWidth() ;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (LiveChatRoomActivityHolder.liveChatRoomActivity != null) {
            LiveChatRoomActivityHolder.liveChatRoomActivity.inChatActivity = false;
        }
        // The keyboard is hidden against the popup view's window token; isActive only checks that
        // some view is currently using the input method.
        InputMethodManager imm = (InputMethodManager)getSystemService(activityContext.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(popupView.getWindowToken(), 0);
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        // Both emoji handlers return early if they are called before initViews has set the input
        // box and the fragment.
        if (chatInput == null || emojiconsFragment == null)
            return;
        emojiconsFragment.backspace(chatInput);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if (chatInput == null || emojiconsFragment == null)
            return;
        emojiconsFragment.input(chatInput, emojicon);

    }
}
