/*
 * Shows a growing list of video entries, each with a cover image, a title, the watched duration
 * and a date. addDetails appends pages and clearDetails drops them, and both notify the list view.
 * getView reads each row from details by position and hands its fields to VideoViewHolder.bind.
 * bind loads the cover through the shared App.imageLoader and formats the watched seconds with
 * formatDuration.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.LiveOrVodListData;
import com.prisavan.utils.StringUtils;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 点播列表数据
 */
public class LiveOrVodAdapter extends BaseAdapter {
    /**
     * Starts as an empty list, so getCount is 0 before the first addDetails.
     */
    private List<LiveOrVodListData.Details> details = new ArrayList<>();
    private Context context;

    public LiveOrVodAdapter(Context context) {
        this.context = context;
    }

    public void addDetails(List<LiveOrVodListData.Details> details) {
        // Appends to the existing rows, so repeated paging calls accumulate. A null argument
        // throws from addAll.
        this.details.addAll(details);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return details != null ? details.size() : 0;
    }

    @Override
    public LiveOrVodListData.Details getItem(int position) {
        return details.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder videoViewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so root layout attributes of the item layout are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_liveorvideo, null);
            videoViewHolder = new VideoViewHolder(convertView);
            convertView.setTag(videoViewHolder);
        } else {
            videoViewHolder = (VideoViewHolder) convertView.getTag();
        }
        // getDuration supplies the watched seconds and getAddtime the date text for this row.
        videoViewHolder.bind(details.get(position).getCoverurl(),
                details.get(position).getTitle(),
                details.get(position).getDuration(),
                details.get(position).getAddtime());
        return convertView;
    }

    /**
     * 清空数据集
     */
    public void clearDetails() {
        // This swaps in a new list and notifies the list view.
        details = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * 格式化时间
     *
     * @param secondsText 秒数
     * @return 时分秒文本
     */
    public String formatDuration(String secondsText) {
        int time;
        long second;
        String strtime = "";
        // Null, zero or negative input gives the zero-seconds text. Input that is not an integer
        // throws NumberFormatException from Integer.valueOf.
        if (secondsText != null && Integer.valueOf(secondsText)  > 0) {
            time = Integer.valueOf(secondsText);
            second = time;
            // Splits seconds into hours, minutes and seconds and leaves out any zero part. For
            // example, 3725 gives 1时2分5秒, 3600 gives 1时 and 65 gives 1分5秒.
            long hh = second / 3600;
            long mm = (second - hh * 3600) / 60;
            long ss = (second - hh * 3600) - mm * 60;
            if (hh > 0) {
                strtime = strtime + hh + "时";
            }
            if (mm > 0) {
                strtime = strtime + mm + "分";
            }
            if (ss > 0) {
                strtime = strtime + ss + "秒";
            }
        } else {
            strtime = strtime + "0" + "秒";
        }
        return strtime;
    }

    public class VideoViewHolder {
        private NetworkImageView coverImage;
        private TextView dateText;
        private TextView titleText;
        private TextView watchedText;

        public VideoViewHolder(View view) {
            coverImage = view.findViewById(R.id.video_image);
            titleText = view.findViewById(R.id.video_title);
            watchedText = view.findViewById(R.id.alerady_watch_time);
            dateText = view.findViewById(R.id.watch_date);
        }

        public void bind(String coverImageText, String titleTxt, String watchedText, String dateTxt) {
            // With no cover URL, the previous URL is cleared and the default image is shown.
            if (!StringUtils.isEmpty(coverImageText)) {
                coverImage.setImageUrl(coverImageText, App.imageLoader);
            } else {
                coverImage.setDefaultImageResId(R.mipmap.defualt_video_cover_image);
                coverImage.setImageUrl(null, App.imageLoader);
            }
            this.titleText.setText(titleTxt);
            // The watchedText argument here is the seconds text, which shadows the field.
            // this.watchedText is the view.
            this.watchedText.setText("已观看" + formatDuration(watchedText));
            // dateTxt must be at least 16 characters long, or substring throws.
            this.dateText.setText(dateTxt.substring(0, 16));
        }
    }
}
