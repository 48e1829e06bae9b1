/*
 * Shows recorded chat messages for playback in a ListView. Callers fill the ArrayList with
 * addMessages or appendMessages and empty it with clearMessages, and each change calls
 * notifyDataSetChanged. getView reuses rows through ReplayViewHolder, loads the sender avatar and
 * masks user names that pass the phone check. It then renders "name：content", colouring the name
 * and colon by whether the raw name contains "主持人".
 */
package app.chat;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prisavan.App;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;

import java.util.ArrayList;
import java.util.List;

public class ReplayChatAdapter extends BaseAdapter {
    private List<ReplayChatMsg> messages = new ArrayList<>();
    private Context context;

    /**
     * Holds the avatar and content views, found once per inflated row and stored in the row's tag.
     */
    class ReplayViewHolder {
        public CircleNetworkImage avatarView;
        public EmojiconTextView contentView;

        ReplayViewHolder() {
        }
    }

    public ReplayChatAdapter(Context context) {
        this.context = context;
    }

    public void clearMessages() {
        this.messages.clear();
        notifyDataSetChanged();
    }

    public void addMessages(List<ReplayChatMsg> list) {
        // A null list is ignored, and no refresh is sent.
        if (list != null) {
            this.messages.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (this.messages == null) {
            return 0;
        }
        return this.messages.size();
    }

    @Override
    public Object getItem(int i) {
        return this.messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ReplayViewHolder replayViewHolder;
        // Rows are inflated only when convertView is null; recycled rows give back their holder
        // from the tag.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.list_baijiayun_replaychat_item, null);
            replayViewHolder = new ReplayViewHolder();
            replayViewHolder.avatarView = (CircleNetworkImage) view.findViewById(R.id.icon_left_list_chat_item);
            replayViewHolder.contentView = (EmojiconTextView) view.findViewById(R.id.tvContent_left_list_chat_item);
            view.setTag(replayViewHolder);
        } else {
            replayViewHolder = (ReplayViewHolder) view.getTag();
        }
        // The cast holds because messages stores only ReplayChatMsg, even though getItem is
        // declared to return Object.
        ReplayChatMsg replayChatMsg = (ReplayChatMsg) getItem(i);
        replayViewHolder.avatarView.setImageUrl(replayChatMsg.getAvatar(), App.imageLoader);
        replayViewHolder.avatarView.setDefaultImageResId(R.mipmap.logo_default);
        replayViewHolder.avatarView.setErrorImageResId(R.mipmap.logo_default);
        String userName = replayChatMsg.getUserName();
        // Masking changes only the shown name. The colour test below calls getUserName() again and
        // reads the unmasked value.
        if (DateStringUtils.isValidPhone(userName)) {
            userName = DateStringUtils.maskPhone(replayChatMsg.getUserName(), Integer.valueOf(4));
        }
        // The colour span runs from 0 to userName.length() + 1, so it covers the shown name plus
        // the full-width colon; the name "Bob" gives a span of 0..4.
        SpannableString spannableString = new SpannableString(userName + "：" + replayChatMsg.getContent());
        if (replayChatMsg.getUserName().indexOf("主持人") != -1) {
            spannableString.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.gf8a92f)), 0, userName.length() + 1, 18);
        } else {
            spannableString.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.gb3b3b3)), 0, userName.length() + 1, 18);
        }
        replayViewHolder.contentView.setText(spannableString);
        return view;
    }

    public void appendMessages(List<ReplayChatMsg> list) {
        // Unlike addMessages, this has no null check, and ArrayList.addAll throws
        // NullPointerException for a null list.
        this.messages.addAll(list);
        notifyDataSetChanged();
    }
}
