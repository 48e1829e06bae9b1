/*
 * Feeds hot headline articles into a ListView, showing a title, read count, publish time and cover
 * image per row, and reporting row clicks to a listener. The list starts empty and is replaced
 * wholesale through setHeadLines, which refreshes the view. getView recycles rows via a holder
 * kept in the view tag and compares each article's insert time with the current time. Articles
 * under a minute old show 刚刚 and older ones show a formatted date. When an article has no image
 * URL, getView falls back to one of three bundled icons. formatDate writes its result into a
 * shared field, which getView then displays.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.HotHeadLinesData;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.HomePageViewImageView;
import com.prisavan_health.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 热点头条的数据适配器
 */
public class HotHeadLinesAdapter3 extends BaseAdapter {

    /**
     * Starts as an empty list, so getCount is valid before any data is set.
     */
    private List<HotHeadLinesData.HotHeadList> headLines = new ArrayList<>();

    private HotHeadClickListener clickListener;

    /**
     * Indexed by position % 3 when an article has no image; note the order is one, three, two.
     */
    private int[] defaultIcons = {R.mipmap.default_zx_one_icon, R.mipmap.default_zx_three_icon, R.mipmap.default_zx_two_icon};

    /**
     * The context is not kept; rows are inflated with the parent's context instead.
     */
    public HotHeadLinesAdapter3(Context context) {
    }

    @Override
    public int getCount() {
        return headLines.size();
    }

    @Override
    public Object getItem(int position) {
        return headLines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        HotHeadViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hothead_lines, parent, false);
            holder = new HotHeadViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HotHeadViewHolder) convertView.getTag();
        }

        final HotHeadLinesData.HotHeadList item = headLines.get(position);

        holder.titleView.setText(item.getTitle());
        holder.readView.setText(item.getVisitnum() + "阅读");
        if (item.getInsertdate() != null) {
            String intervalDate = DateStringUtils.currentDateTime();
            // The gap is divided by 1000 and then by 60 and truncated, so a gap of 59999 gives 0
            // and shows 刚刚, while 90000 gives 1 and shows the formatted date.
            long timeGap = DateStringUtils.getMillisBetween(item.getInsertdate(), intervalDate) / 1000 / 60;
            if (timeGap < 1) {
                holder.dateView.setText("刚刚");
            } else {
                holder.dateView.setText(formatDate(item.getInsertdate()));
            }
        }

        if (item.getHeadimg().equals("")) {
            int rest = position % 3;
            // For position 4, 4 % 3 = 1, which picks default_zx_three_icon as the background.
            holder.backgroundImage.setImageUrl(null, App.imageLoader);
            holder.backgroundImage.setBackgroundResource(defaultIcons[rest]);
        } else {
            holder.backgroundImage.setImageUrl(item.getHeadimg(), App.imageLoader);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(v, position, item);
            }
        });

        return convertView;
    }

    public void setHeadLines(List<HotHeadLinesData.HotHeadList> headLines) {
        // Stores the caller's list itself, not a copy.
        this.headLines = headLines;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(HotHeadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class HotHeadViewHolder {
        /**
         * 文章的标题
         */
        private TextView titleView;

        /**
         * 阅读数量
         */
        private TextView readView;

        /**
         * 发表时间
         */
        private TextView dateView;

        /**
         * 背景图片
         */
        private HomePageViewImageView backgroundImage;

        /**
         * 条目的点击范围
         */
        private LinearLayout container;

        public HotHeadViewHolder(View itemView) {
            titleView = itemView.findViewById(R.id.examination_encyclopedia_home_ry_title);
            readView = itemView.findViewById(R.id.examination_encyclopedia_home_ry_read);
            dateView = itemView.findViewById(R.id.examination_encyclopedia_home_ry_date);
            backgroundImage = itemView.findViewById(R.id.examination_encyclopedia_home_ry_background);
            container = itemView.findViewById(R.id.id_hothead_ly);
        }
    }

    public interface HotHeadClickListener {
        void onItemClick(View v, int position, HotHeadLinesData.HotHeadList data);
    }

    /**
     * Holds the last successful formatDate result and is shared across all rows.
     */
    String dateText;

    /**
     * 时间格式化
     *
     * @param s 时间字符串
     * @return 格式化后的时间
     */
    private String formatDate(String s) {
        // Parses yyyy-MM-dd HH:mm:ss text and rewrites it as MM-dd HH:mm. If parsing fails,
        // dateText is left as it was and that earlier value is returned, which is null before any
        // success.
        if (s != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = sdf.parse(s);
                sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
                dateText = sdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return dateText;
    }
}
