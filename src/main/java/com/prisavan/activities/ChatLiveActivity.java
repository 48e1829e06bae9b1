/*
 * Runs a text-entry window anchored at the bottom of the screen, with an emoji panel, and returns
 * the typed text to its caller. onCreate reads any prefilled text from the "message" extra.
 * initViews then stretches the window to screen width, fills the edit box, wires the emoji popup
 * and fragment, and attaches the text watcher. The watcher uses the character checks to show
 * either the active send button or its empty-state placeholder. Pressing send trims the text, puts
 * it under "msg" in a RESULT_OK intent and closes. The emoji fragment callbacks insert or delete
 * emojis in the same edit box.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.emojiUtil.EmojiPopup;
import com.prisavan.emojiUtil.EmojiconEditText;
import com.prisavan.emojiUtil.EmojiconGridFragment;
import com.prisavan.emojiUtil.EmojiconsFragment;
import com.prisavan.utils.LoginUtils;
import com.prisavan_health.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatLiveActivity extends BaseActivity implements View.OnClickListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, EmojiconGridFragment.OnEmojiconClickedListener {
    //编辑的内容
    private String initialMessage;
    //发送的内容
    private String sentMessage;
    //文本编辑框
    private EmojiconEditText messageEditText;
    //emoji按钮
    private ImageView emojiButton;
    //发送
    private TextView sendButton;
    //无内容时的发送按钮
    private TextView noContentSendButton;
    //表情弹窗
    private EmojiPopup emojiPopup;
    //全部表情
    private EmojiconsFragment emojiFragment;
    //最近的表情
    private SharedPreferences recentEmojiPrefs;

    /**
     * 检查字符串中是否有字母。
     */
    public static boolean hasLetters(String input) {
        boolean has = false;
        // An empty string returns false without running the regex.
        if (!input.isEmpty()) {
            String regex = ".*[a-zA-Z]+.*";
            // matches must cover the whole input, and the leading and trailing .* let a single
            // ASCII letter anywhere satisfy it, e.g. "12a" gives true and "123" false.
            has = Pattern.compile(regex).matcher(input).matches();
        }
        return has;
    }

    /**
     * 检查字符串中是否有数字。
     */
    public static boolean hasDigits(String input) {
        // Character.isDigit accepts any Unicode decimal digit, not only 0-9; the loop returns at
        // the first digit, and an empty string gives false.
        for (int i = 0, l = input.length(); i < l; i++) {
            if (Character.isDigit(input.charAt(i)))
                return true;
        }
        return false;
    }

    private void initViews() {
        Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();    //宽度设置为屏幕宽度
        // With full screen width and bottom gravity, the window sits as a strip along the bottom
        // edge.
        p.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(p);     //设置生效

        // The RECENT_EMOJI preferences hold the useSystemDefault flag read below; it counts as
        // false when it has never been stored.
        recentEmojiPrefs = getSharedPreferences(
                "RECENT_EMOJI", Context.MODE_PRIVATE);
        //表情输入框
        messageEditText = findViewById(R.id.etContent_act_chat_room);
        messageEditText.setText(initialMessage);
        if (recentEmojiPrefs != null)
            messageEditText.setUseSystemDefault(recentEmojiPrefs.getBoolean(
                    "useSystemDefault", false));
        messageEditText.addTextChangedListener(textWatcher);

        emojiButton = findViewById(R.id.btnEmoji_act_chat_room);
        sendButton = findViewById(R.id.content_send_msg);
        sendButton.setOnClickListener(this);
        noContentSendButton = findViewById(R.id.no_content_send_msg);
        final View parent = findViewById(R.id.zhanshi_chat_popuwindowlinearlayout);
        View mainView = findViewById(R.id.act_chat_room_footer_for_emojiicons);
        // The popup is given the footer view, the root layout, the edit box it types into and the
        // button that toggles it.
        emojiPopup = EmojiPopup.with(this);
        emojiPopup.setFooterView(mainView);
        emojiPopup.setRootView(parent);
        emojiPopup.setEditText(messageEditText);
        emojiPopup.setEmojiButton(emojiButton);

        // 根据状态切换表情按钮图标
        emojiPopup.setOnKeyboardStateListener(new EmojiPopup.OnKeyboardStateListener() {

            @Override
            public void onKeyboardStateChanged(View view, boolean isKeyBoardShowing) {
                // The pressed face icon is shown while the keyboard is up, and the plain emoji
                // icon otherwise.
                if (isKeyBoardShowing) {
                    emojiButton.setImageResource(R.drawable.icon_dialogue_face_pre);
                } else {
                    emojiButton.setImageResource(R.drawable.act_chat_room_emoji);
                }

            }
        });

        emojiFragment = (EmojiconsFragment) getSupportFragmentManager().findFragmentById(R.id.act_chat_room_emoji_layout);
        emojiFragment.setOnEmojiStyleChangedListener(new EmojiconsFragment.OnEmojiStyleChangedListener() {
            @Override
            public void onEmojiStyleChanged(View view, boolean isNormalEmj) {
                if (messageEditText != null) {
                    messageEditText.setUseSystemDefault(isNormalEmj);
                    // Setting the same text again makes the box redraw its emojis in the newly
                    // chosen style. The cursor is then moved to the end because setText resets it.
                    messageEditText.setText(messageEditText.getText() + "");
                    messageEditText.setSelection(messageEditText.getText().length());
                }
            }
        });
        // TextUtils.equals treats null as different from "", so a missing extra also makes the
        // send button visible here.
        if (!TextUtils.equals("", initialMessage)) {
            sendButton.setVisibility(View.VISIBLE);
            noContentSendButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void setupStatusBar() {
        LoginUtils.setDarkStatusBarText(this, true);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 根据输入的信息的改变发送按钮的状态
            if (!TextUtils.equals("", initialMessage)) {
                sendButton.setVisibility(View.VISIBLE);
            } else if (hasChinese(messageEditText.getText().toString()) || hasLetters(messageEditText.getText().toString()) || hasDigits(messageEditText.getText().toString()) || hasPunctuation(messageEditText.getText().toString())) {
                sendButton.setVisibility(View.VISIBLE);
                noContentSendButton.setVisibility(View.GONE);
            } else {
                sendButton.setVisibility(View.GONE);
                noContentSendButton.setVisibility(View.VISIBLE);

            }
        }
    };

    // 检查是否包含汉字的方法
    public static boolean hasChinese(String str) {
        // The range runs from U+4E00 to U+9FA5 in the CJK Unified Ideographs block; find succeeds
        // on the first such character anywhere in the string.
        Pattern pattern = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher matcher = pattern.matcher(str);
        if (matcher.find())
            return true;
        return false;
    }

    public boolean hasPunctuation(String str) {
        // \p{P} is the Unicode punctuation category, so any removal shortens the string, e.g.
        // "hi!" becomes "hi", 3 against 2, giving true.
        String stripped = str.replaceAll("\\p{P}", "");
        return str.length() != stripped.length();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.content_send_msg:
                // Trimming keeps leading and trailing spaces from reaching the caller; the result
                // is set before finish so the caller receives it.
                sentMessage = messageEditText.getText().toString().trim();
                System.out.println("chat log msg == " + sentMessage);
                Intent intent = new Intent();
                intent.putExtra("msg", sentMessage);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_enter);
        if (getIntent() != null) {
            initialMessage = getIntent().getStringExtra("message");
        } else {
            initialMessage = "";
        }
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden with the send button's window token; this relies on
        // initViews having set sendButton.
        if (input.isActive()) {
            input.hideSoftInputFromWindow(sendButton.getWindowToken(), 0);
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // The fragment deletes from the edit box; the callback does nothing while either field is
        // unset.
        if (messageEditText != null && emojiFragment != null) {
            emojiFragment.backspace(messageEditText);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onEmojiconClicked(emoji.Emojicon emojicon) {
        if (messageEditText != null && emojiFragment != null) {
            // Insertion is delegated to the fragment under the same null checks as backspace.
            emojiFragment.input(messageEditText, emojicon);
        }
    }


}
