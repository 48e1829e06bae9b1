/*
 * Feeds a ListView with live chat rows held in chatList, which grows through addChat and is
 * trimmed from the front once it reaches 300 entries. getView reuses row views through
 * ChatViewHolder, loads the sender avatar, masks nicknames that pass the phone check, and builds
 * one SpannableString of "name：content" with the name part coloured. Items whose isTeach() is true
 * show a fixed prefix instead of the nickname. The Context is kept as a BaseActivity, both to read
 * colours and to route load-more taps to CCLiveChatRoomActivity.loadHistory.
 */
package app.chat;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.Chatlog;
import com.prisavan.cclive.activity.CCLiveChatRoomActivity;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * Passed to every row's EmojiconTextView on each bind; setUseSystemDefault calls
     * notifyDataSetChanged so rows already on screen are rebound with the new value.
     */
    private boolean useSystemDefault;

    private List<Chatlog> chatList = new ArrayList<>();
    /**
     * Shared by the load-more view of every row. It acts only when the host activity is a
     * CCLiveChatRoomActivity, and then asks it to load history from the first entry of that
     * class's static messageCache.
     */
    View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ChatMessageAdapter.this.activity instanceof CCLiveChatRoomActivity) {
                ((CCLiveChatRoomActivity) ChatMessageAdapter.this.activity).loadHistory(CCLiveChatRoomActivity.messageCache.get(0));
            }
        }
    };

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    public class ChatViewHolder {
        public EmojiconTextView contentView;
        public CircleNetworkImage iconView;
        public TextView loadMoreView;
        public ProgressBar progressBar;

        public ChatViewHolder() {
        }
    }

    public ChatMessageAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        // The cast means the adapter must be built with a BaseActivity; any other Context fails
        // here with ClassCastException.
        this.activity = (BaseActivity) context;
    }

    public void setUseSystemDefault(boolean use) {
        this.useSystemDefault = use;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (this.chatList == null) {
            return 0;
        }
        return this.chatList.size();
    }

    @Override
    public Chatlog getItem(int i) {
        return this.chatList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ChatViewHolder chatViewHolder;
        // A null convertView means a fresh row, so children are looked up once and the holder is
        // stored as the tag. Otherwise the tag already holds the holder from that row's inflation.
        if (view == null) {
            view = this.inflater.inflate(R.layout.list_chat_item, null);
            chatViewHolder = new ChatViewHolder();
            chatViewHolder.iconView = (CircleNetworkImage) view.findViewById(R.id.icon_left_list_chat_item);
            TextView dateView = (TextView) view.findViewById(R.id.tvDate_left_list_chat_item);
            chatViewHolder.contentView = (EmojiconTextView) view.findViewById(R.id.tvContent_left_list_chat_item);
            chatViewHolder.progressBar = (ProgressBar) view.findViewById(R.id.progress_list_chat_item);
            chatViewHolder.loadMoreView = (TextView) view.findViewById(R.id.chatlist_loadmore);
            // The listener is attached only at inflation, and recycled rows keep it.
            chatViewHolder.loadMoreView.setOnClickListener(this.replyClickListener);
            view.setTag(chatViewHolder);
        } else {
            chatViewHolder = (ChatViewHolder) view.getTag();
        }
        chatViewHolder.contentView.setUseSystemDefault(this.useSystemDefault);
        Chatlog item = getItem(i);
        // The load-more and progress views are hidden on every bind, so a recycled row never shows
        // them from an earlier position.
        chatViewHolder.loadMoreView.setVisibility(View.GONE);
        chatViewHolder.iconView.setImageUrl(item.getIcourl(), App.imageLoader);
        chatViewHolder.iconView.setDefaultImageResId(R.mipmap.logo_default);
        chatViewHolder.iconView.setErrorImageResId(R.mipmap.logo_default);
        chatViewHolder.progressBar.setVisibility(View.GONE);
        String nickname = item.getNickname();
        // Nicknames that pass isValidPhone are replaced by maskPhone's result before display. The
        // colour check below still reads the unmasked item.getNickname().
        if (DateStringUtils.isValidPhone(nickname)) {
            nickname = DateStringUtils.maskPhone(item.getNickname(), Integer.valueOf(4));
        }
        SpannableString spannableString;
        if (item.isTeach()) {
            // The prefix "助教老师：" is five characters long, so the span 0..5 colours exactly the
            // prefix and its full-width colon and never the content.
            spannableString = new SpannableString("助教老师：" + item.getChatcontent());
            spannableString.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.gf8a92f)), 0, 5, 18);
        } else {
            // The span runs to nickname.length() + 1 so that it includes the full-width colon. For
            // the nickname "Amy", the text is "Amy：hi" and the span covers 0..4, which is "Amy：".
            // The length comes from the possibly masked name, so the span matches what is shown.
            spannableString = new SpannableString(nickname + "：" + item.getChatcontent());
            // Names containing "主持人" get the same colour as the teacher prefix; all other names
            // get gb3b3b3.
            if (item.getNickname().indexOf("主持人") != -1) {
                spannableString.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.gf8a92f)), 0, nickname.length() + 1, 18);
            } else {
                spannableString.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.gb3b3b3)), 0, nickname.length() + 1, 18);
            }
        }
        chatViewHolder.contentView.setText(spannableString);
        return view;
    }

    public void addChat(Chatlog chatlog) {
        // Once the list holds 300 entries, the oldest 100 are cleared through the subList view
        // before appending. For example, 300 becomes 200 and then 201, so the list never exceeds
        // 300.
        if (this.chatList.size() >= 300) {
            this.chatList.subList(0, 100).clear();
        }
        this.chatList.add(chatlog);
        notifyDataSetChanged();
    }

    /**
     * Trims and appends exactly as addChat(Chatlog) does.
     */
    public void addChat(Chatlog chatlog, boolean z) {
        if (this.chatList.size() >= 300) {
            this.chatList.subList(0, 100).clear();
        }
        this.chatList.add(chatlog);
        notifyDataSetChanged();
    }
}
