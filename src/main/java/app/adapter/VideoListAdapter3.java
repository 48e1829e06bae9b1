/*
 * Renders video lesson rows with a title and a play icon, keeping the unit, buy and divider views
 * hidden. Each bind first resets the title colour to the default. For the checked item it then
 * switches to the highlight colour and the playing icon, while other rows show the regular play
 * icon. The list comes from the constructor and is read directly.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.VideolistOne;
import com.prisavan_health.R;

import java.util.ArrayList;

public class VideoListAdapter3 extends BaseAdapter {
    private Context context;
    private ArrayList<VideolistOne> videos;

    public VideoListAdapter3(Context context, ArrayList<VideolistOne> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        // A null list means no rows.
        return videos != null ? videos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        if (convertView == null) {
            h = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.act_video_newadpter_child_item, null);

            h.titleView = (TextView) convertView.findViewById(R.id.childChildTV);
            h.playIcon = (ImageView) convertView.findViewById(R.id.play_tv);
            ImageView lockIcon = (ImageView) convertView.findViewById(R.id.lock_iv);
            h.unitView = (TextView) convertView.findViewById(R.id.tvIndicate_list_video_unit);
            h.buyView = (TextView) convertView.findViewById(R.id.buy_tv);
            h.dividerView = convertView.findViewById(R.id.xialine);
            convertView.setTag(h);

        } else {
            h = (ViewHolder) convertView.getTag();
        }
        VideolistOne videolistOne = (VideolistOne) getItem(position);
        h.titleView.setText(videolistOne.getTitle());
        // The default colour is set first so that a recycled row that was highlighted returns to
        // normal unless this item is checked.
        h.titleView.setTextColor(context.getResources().getColor(R.color.e2e2e2));
        h.unitView.setVisibility(View.GONE);
        h.dividerView.setVisibility(View.GONE);
        // ischeck alone decides between the highlighted and normal look of the title and icon.
        if (videolistOne.ischeck()) {
            h.titleView.setTextColor(context.getResources().getColor(R.color.gffaf02));
            h.titleView.setText(videolistOne.getTitle());
            h.playIcon.setVisibility(View.VISIBLE);
            h.playIcon.setImageResource(R.mipmap.playing);

        } else {
            h.playIcon.setVisibility(View.VISIBLE);
            h.playIcon.setImageResource(R.mipmap.class_play);
        }
        // Whatever the item's state, the buy and unit views end up hidden and the play icon
        // visible.
        h.buyView.setVisibility(View.GONE);
        h.unitView.setVisibility(View.GONE);
        h.playIcon.setVisibility(View.VISIBLE);

        return convertView;
    }

    /**
     * Holds the row's child views, found once per inflated row.
     */
    class ViewHolder {
        TextView buyView;
        TextView unitView;
        View dividerView;
        TextView titleView;
        ImageView playIcon;
    }
}
