/*
 * Shows a chat input box as a full-width window pinned to the bottom of the screen, with a text
 * field that can switch between the keyboard and an emoji panel. Tapping send trims the text,
 * hands non-empty text to the chat fragment in FragmentHolder.current, and closes the window;
 * blank text leaves it open. The emoji fragment calls back into this activity for emoji taps and
 * backspace. Closing the activity clears the fragment's chatDialogShowing flag and hides the
 * keyboard.
 */
package com.prisavan.zhanshi.activity;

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
import com.prisavan.emojiUtil.EmojiPanelHelper;
import com.prisavan.emojiUtil.EmojiconEditText;
import com.prisavan.emojiUtil.EmojiconGridFragment;
import com.prisavan.emojiUtil.EmojiconsFragment;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.LoginUtils;
import com.prisavan_health.R;
import holder.FragmentHolder;
import emoji.Emojicon;

/**
 * @功能描述 直播聊天输入框
 */
public class ZhanShiChatDialogActivity extends BaseActivity  implements View.OnClickListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, EmojiconGridFragment.OnEmojiconClickedListener{
    private View rootView;

    private ImageView emojiButton;
    private EmojiconEditText inputEditText;
    private EmojiPanelHelper emojiPopup;
    private CipherSharedPreferences emojiPrefs;
    private EmojiconsFragment emojiFragment;
    private String message;

    private void initViews() {
        // The stored "useSystemDefault" choice sets the text field's mode, false when nothing is
        // stored.
        emojiPrefs = new CipherSharedPreferences(activityContext,"RECENT_EMOJI", Context.MODE_PRIVATE);
        inputEditText = (EmojiconEditText) findViewById(R.id.etContent_act_chat_room);
        if(emojiPrefs != null)
            inputEditText.setUseSystemDefault(emojiPrefs.getBoolean("useSystemDefault", false));
        emojiButton = (ImageView) findViewById(R.id.btnEmoji_act_chat_room);
        findViewById(R.id.zhanshi_send_msg).setOnClickListener(this);
        // The helper is given the emoji container, the content layout, the text field and the
        // toggle button before its listener is attached; the same instance is kept in emojiPopup.
        EmojiPanelHelper emojiPopupBuilder = EmojiPanelHelper.with(this);
        emojiPopupBuilder.setEmojiconContainer(findViewById(R.id.act_chat_room_footer_for_emojiicons));
        emojiPopupBuilder.setContentLayout(findViewById(R.id.zhanshi_chat_popuwindowlinearlayout));
        emojiPopupBuilder.setEditText(inputEditText);
        emojiPopupBuilder.setEmojiButton(emojiButton);
        emojiPopup = emojiPopupBuilder;

        emojiPopup.setOnPanelStateChangedListener(new EmojiPanelHelper.OnPanelStateChangedListener() {

            @Override
            public void onPanelStateChanged(View v, boolean isKeyBoardOpen) {
                // The button icon follows the panel state: one drawable while the keyboard is
                // open, the other otherwise.
                if (isKeyBoardOpen) {
                    emojiButton.setImageResource(R.drawable.icon_dialogue_face_pre);
                } else {
                    emojiButton.setImageResource(R.drawable.act_chat_room_emoji);
                }
            }
        });
        // The layout must hold an EmojiconsFragment under this id, since the listener is set on it
        // right away.
        emojiFragment = (EmojiconsFragment) getSupportFragmentManager().findFragmentById(R.id.act_chat_room_emoji_layout);
        emojiFragment.setOnUseSystemDefaultChangedListener(new EmojiconsFragment.OnUseSystemDefaultChangedListener(){

            @Override
            public void onUseSystemDefaultChanged(View emojiView, boolean useSystemDefault) {
                if (inputEditText != null){
                    inputEditText.setUseSystemDefault(useSystemDefault);
                    // Setting the same text again makes the field redraw its emoji in the new
                    // mode; setText moves the cursor, so it is put back at the end.
                    inputEditText.setText(inputEditText.getText()+"");
                    inputEditText.setSelection(inputEditText.getText().length());
                }
            }
        });
    }

    @Override
    public void setupStatusBar() {
        LoginUtils.setStatusBarMode(this, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.zhanshi_send_msg:
                // Trimming means input of only spaces counts as empty and is not sent.
                message=inputEditText.getText().toString().trim();
                if(!TextUtils.isEmpty(message)){
                    FragmentHolder.current.sendChatMessage(message);
                    inputEditText.getText().clear();
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in rootView so onDestroy can use its window token to hide the keyboard.
        rootView = LayoutInflater.from(activityContext).inflate(R.layout.popuwindow_zhanshi_chat, null);
        setContentView(rootView);
        // 获取屏幕的宽度
        Display display2 = getWindowManager().getDefaultDisplay();
// 设置布局参数
        WindowManager.LayoutParams lp2 = getWindow().getAttributes();
        // Full display width plus bottom gravity makes the window a bar along the bottom edge.
        lp2.width = display2.getWidth();
        lp2.gravity = Gravity.BOTTOM; // 设置重力
        getWindow().setAttributes(lp2);
        // initViews looks up views by id, so it must run after setContentView.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出界面的变量
        if (FragmentHolder.current != null) {
            FragmentHolder.current.chatDialogShowing=false;
        }
        // Hides the soft keyboard tied to this window so it does not stay up after the dialog
        // closes.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Taps that arrive before the field and fragment are set are ignored.
        if (inputEditText !=null && emojiFragment != null)
            emojiFragment.backspace(inputEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if (inputEditText !=null && emojiFragment != null)
            emojiFragment.input(inputEditText, emojicon);
    }
}
