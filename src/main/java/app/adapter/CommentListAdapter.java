/*
 * Shows teacher comments in a ListView. Each ListBean becomes a row with an avatar, nickname,
 * time, comment text and a five-checkbox star rating. Rows are recycled through a ViewHolder
 * stored as the view's tag, and every field is rebound on each getView call. Avatars load through
 * App.imageLoader.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.TeacherDetailsData.ListBean;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    /**
     * Kept by reference as passed in; a null list shows as empty.
     */
    private List<ListBean> comments;
    private LayoutInflater inflater;

    public CommentListAdapter(Context context, List<ListBean> comments) {
        this.inflater = LayoutInflater.from(context);
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views looked up only once; recycled rows reuse the cached
        // holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.comment_list, null);
            holder.headIcon = (CircleNetworkImage) convertView
                    .findViewById(R.id.head_icon);

            holder.nameText = (TextView) convertView
                    .findViewById(R.id.id_name);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.id_time);
            holder.contentText = (TextView) convertView
                    .findViewById(R.id.id_content);
            holder.checkOne = (CheckBox) convertView.findViewById(R.id.id_check_one);
            holder.checkTwo = (CheckBox) convertView.findViewById(R.id.id_check_two);
            holder.checkThree = (CheckBox) convertView.findViewById(R.id.id_check_three);
            holder.checkFour = (CheckBox) convertView.findViewById(R.id.id_check_four);
            holder.checkFive = (CheckBox) convertView.findViewById(R.id.id_check_five);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Fallback avatar, applied before the URL is handed to the image loader.
        holder.headIcon.setErrorImageResId(R.mipmap.default_icon);
        holder.headIcon.setImageUrl(comments.get(position).getIcon(), App.imageLoader);
        holder.nameText.setText(comments.get(position).getUsernick());
        holder.timeText.setText(comments.get(position).getAddtime());
        holder.contentText.setText(comments.get(position).getAdvise());
        // All five boxes are cleared first because a recycled row may still show another comment's
        // stars; the switch then ticks only what this rating needs.
        holder.checkOne.setChecked(false);
        holder.checkTwo.setChecked(false);
        holder.checkThree.setChecked(false);
        holder.checkFour.setChecked(false);
        holder.checkFive.setChecked(false);
        // star rating: tick the first N boxes, all five for any other value
        switch (comments.get(position).getXing()){
            case 1:
                holder.checkOne.setChecked(true);
                break;
            case 2:
                holder.checkOne.setChecked(true);
                holder.checkTwo.setChecked(true);
                break;
            case 3:
                holder.checkOne.setChecked(true);
                holder.checkTwo.setChecked(true);
                holder.checkThree.setChecked(true);
                break;
            case 4:
                holder.checkOne.setChecked(true);
                holder.checkTwo.setChecked(true);
                holder.checkThree.setChecked(true);
                holder.checkFour.setChecked(true);
                break;
            // Covers 5 and every value outside 1–4, so a rating of 0 or 7 also shows five ticked
            // boxes.
            default:
                holder.checkOne.setChecked(true);
                holder.checkTwo.setChecked(true);
                holder.checkThree.setChecked(true);
                holder.checkFour.setChecked(true);
                holder.checkFive.setChecked(true);
                break;
        }
        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        CircleNetworkImage headIcon;
        TextView nameText;
        TextView timeText;
        TextView contentText;
        CheckBox checkOne,checkTwo,checkThree,checkFour,checkFive;
    }

}
