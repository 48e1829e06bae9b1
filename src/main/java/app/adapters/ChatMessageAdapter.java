/*
 * Feeds chat rows to a ListView from one of two sources: a local list of Chatlog entries, or, in
 * mode 3, a playback room's chat view model. getCount and getView read from the same source,
 * chosen by mode. In mode 3, getView copies each room message into a fresh Chatlog so one binding
 * path styles both sources. Binding puts the sender's nickname before the text, masking phone-like
 * names, and colors that prefix by sender type and mode. The add methods append to the local list,
 * trim it and redraw.
 */
package app.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.bean.models.imodels.IMessageModel;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.Chatlog;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Local backing list for every mode except 3. addMessage and addChatlog keep it below roughly
     * 300 entries by dropping the oldest 100 first.
     */
    private List<Chatlog> messages = new ArrayList<Chatlog>();
    private BaseActivity activity;
    /**
     * Fixed for the adapter's lifetime because only the constructors assign it. Mode 1 uses
     * list_chat_item and a "name：text" prefix. Any other value uses list_chat_item_other. Mode 3
     * also switches the data source to the room.
     */
    private int mode = 1;

    private PBRoom room;
    /**
     * Pushed into every row's content view on each bind, because recycled rows may still carry an
     * earlier setting.
     */
    private boolean useSystemDefaultEmoji;

    public void addMessageWithFlag(Chatlog message, boolean myself){
        addMessage(message);
    }

    /**
     * Precondition for this constructor and the two below: context must be a BaseActivity, or the
     * cast throws ClassCastException. That activity is later used to resolve span colors.
     */
    public ChatMessageAdapter(Context context, int mode) {
        this.mode = mode;
        inflater = LayoutInflater.from(context);
        activity = (BaseActivity) context;
    }

    /**
     * Mode 3 makes the count and the row content come from room.getChatVM(), so the local list is
     * ignored for display.
     */
    public ChatMessageAdapter(Context context, PBRoom room) {
        mode = 3;
        this.room = room;
        inflater = LayoutInflater.from(context);
        activity = (BaseActivity) context;
    }

    /**
     * Leaves mode at its default of 1.
     */
    public ChatMessageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        activity = (BaseActivity) context;
    }

    /**
     * Used by the zhanshi chat fragment; rows need only the hosting activity, as with the
     * context-only constructor.
     */
    public ChatMessageAdapter(Context context, Fragment host) {
        this(context);
    }

    @Override
    public int getCount() {
        // Returns 0 in mode 3 while no room is set, so an empty list shows instead of failing.
        if (mode == 3){
            return room != null ? room.getChatVM().getMessageCount():0;
        }
        return messages != null ? messages.size() : 0;
    }

    @Override
    public Chatlog getItem(int position) {
        // Returns null in mode 3; getView does not call this in that mode and builds its model
        // from the room instead.
        if (mode == 3){
            return null;
        }
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when no recycled view is offered. The layout is picked from mode
        // at that moment, which stays correct for recycled rows because mode never changes.
        if (convertView == null) {
            if (mode == 1) {
                convertView = inflater.inflate(R.layout.list_chat_item, null);
            } else {
                convertView = inflater.inflate(R.layout.list_chat_item_other, null);
            }
            holder = new ViewHolder();
            holder.avatarView = (CircleNetworkImage) convertView.findViewById(R.id.icon_left_list_chat_item);
            TextView dateView = (TextView) convertView.findViewById(R.id.tvDate_left_list_chat_item);
            holder.teacherIcon = convertView.findViewById(R.id.id_icon_teach);
            holder.contentView = convertView.findViewById(R.id.tvContent_left_list_chat_item);
            holder.progressBar = convertView.findViewById(R.id.progress_list_chat_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reapplied on every bind because a recycled row may hold an older emoji setting.
        holder.contentView.setUseSystemDefault(useSystemDefaultEmoji);
        Chatlog messageModel;
        if (mode == 3){
            // Copies avatar URL, sender name and content from the room message so the shared
            // styling below works on a Chatlog.
            messageModel = new Chatlog();
            IMessageModel iModel = room.getChatVM().getMessage(position);
            messageModel.setIcourl(iModel.getFrom().getAvatar());
            messageModel.setNickname(iModel.getFrom().getName());
            messageModel.setChatcontent(iModel.getContent());
        }else {
            messageModel = getItem(position);
        }
        holder.avatarView.setImageUrl(messageModel.getIcourl(), App.imageLoader);
        holder.avatarView.setDefaultImageResId(R.mipmap.logo_default);
        holder.avatarView.setErrorImageResId(R.mipmap.logo_default);
        holder.progressBar.setVisibility(View.GONE);
        SpannableString contentSpannable;
        String nickName = messageModel.getNickname();
        // Phone-like nicknames are shown masked through DateStringUtils.maskPhone with 4; the
        // unmasked name is still used for the marker check below.
        if (DateStringUtils.isValidPhone(nickName)) {
            nickName = DateStringUtils.maskPhone(messageModel.getNickname(), 4);
        }
        // Teacher rows differ by mode. Mode 1 shows the avatar and a colored name prefix. Other
        // modes show the teacher icon, keep the avatar's space with INVISIBLE, and put leading
        // spaces before the text with no name or color span.
        if (messageModel.isTeach()) {
            if (mode == 1){
                holder.avatarView.setVisibility(View.VISIBLE);
                contentSpannable = new SpannableString(nickName + "：" + messageModel.getChatcontent());
                // The span runs from 0 to nickName.length() + 1, covering the name plus one
                // separator character. For "Ann" in mode 1 the text is "Ann：hi" and characters 0
                // to 4 ("Ann：") are colored.
                contentSpannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.gee9f00))
                        , 0, nickName.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                holder.teacherIcon.setVisibility(View.VISIBLE);
                holder.avatarView.setVisibility(View.INVISIBLE);
                contentSpannable =  new SpannableString("             " + messageModel.getChatcontent());
            }
        } else {
            // Made visible again because a recycled row may have been hidden by an earlier teacher
            // row.
            holder.avatarView.setVisibility(View.VISIBLE);
            if (mode == 1){
                contentSpannable =  new SpannableString(nickName + "：" + messageModel.getChatcontent());
            }else {
                holder.teacherIcon.setVisibility(View.GONE);
                contentSpannable =  new SpannableString(nickName+ "   "  + messageModel.getChatcontent());
            }

            // Nicknames that contain the fixed marker text get one color in every mode. Other
            // senders get a mode-dependent color. With the three-space separator, "Ann" colors
            // "Ann" plus one space.
            if (messageModel.getNickname().indexOf("主持人") != -1) {
                contentSpannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.g3880e6))
                        , 0, nickName.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                if (mode == 1){
                    contentSpannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.gb3b3b3))
                            , 0, nickName.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }else {
                    contentSpannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.gf6b445))
                            , 0, nickName.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

            }

        }
        holder.contentView.setText(contentSpannable);
        return convertView;
    }


    /**
     * Trims once the list reaches 300. For example, 300 entries drop their first 100 and then gain
     * the new one, leaving 201.
     */
    public void addMessage(Chatlog model) {
        if (messages.size() >= 300) {
            messages.subList(0, 100).clear();
        }
        messages.add(model);
        notifyDataSetChanged();
    }

    /**
     * Appends every entry in order with no trimming and redraws once.
     */
    public void addMessages(List<Chatlog> chatlogList) {
        messages.addAll(chatlogList);
        notifyDataSetChanged();
    }


    /**
     * Redraws so rows already on screen rebind with the new emoji setting.
     */
    public void setUseSystemDefault(boolean use) {
        this.useSystemDefaultEmoji = use;
        notifyDataSetChanged();
    }

    public void setUseSystemEmoji(boolean use) {
        setUseSystemDefault(use);
    }

    /**
     * Same as addMessageWithFlag.
     */
    public void appendMessage(Chatlog message, boolean myself) {
        addMessageWithFlag(message, myself);
    }

    public void addChatlog(Chatlog chatlog) {
        addMessage(chatlog);
    }

    /**
     * Adds like addMessage; the list is redrawn only when notify is true.
     */
    public void addChatlog(Chatlog chatlog, boolean notify) {
        // Same trim rule as addMessage. When notify is false the caller must call
        // notifyDataSetChanged later, or the list view and adapter count disagree.
        if (messages.size() >= 300) {
            messages.subList(0, 100).clear();
        }
        messages.add(chatlog);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void addChatlogs(List<Chatlog> chatlogList) {
        addMessages(chatlogList);
    }

    /**
     * Empties only the local list, so in mode 3 the shown count still follows the room.
     */
    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    /**
     * Stored as the row view's tag, so a recycled row reuses its looked-up children instead of
     * calling findViewById again.
     */
    public class ViewHolder {
        public CircleNetworkImage avatarView;
        public EmojiconTextView contentView;
        ImageView teacherIcon;
        public ProgressBar progressBar;
    }
}
