/*
 * Lists flash-sale commodities in an AdapterView. Each row shows a cover image, an optional
 * limited-seats tip, a title and a price. Tapping a row opens the commodity detail page. The data
 * is set through setCommodities, and a null list reports zero rows.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.bean.IndexDataTwo;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.List;

public class SeckillAdapter extends BaseAdapter {
    private Context context;
    private List<IndexDataTwo.commodityList> commodities;

    public SeckillAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list, for example before setCommodities is called, shows no rows.
        return commodities != null ? commodities.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return commodities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SeckillViewHolder holder;
        final IndexDataTwo.commodityList commodity = (IndexDataTwo.commodityList) getItem(i);
        if (view == null) {
            holder = new SeckillViewHolder();
            // The row layout is inflated once and its views are cached in a holder stored as the
            // view's tag for reuse.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_limited_seckill_item, null, false);
            holder.coverImg = (CircleNetworkImage) view.findViewById(R.id.limite_kill_img);
            holder.tipTv = (TextView) view.findViewById(R.id.limite_kill_tip);
            holder.titleTv = (TextView) view.findViewById(R.id.limite_kill_title);
            holder.priceTv = (TextView) view.findViewById(R.id.limite_kill_price);
            holder.dividerView = view.findViewById(R.id.line);
            holder.panelLayout = (LinearLayout) view.findViewById(R.id.limit_pannel);
            view.setTag(holder);
        } else {
            holder = (SeckillViewHolder) view.getTag();
        }
        // Only the first row hides its divider, so the list starts without a top line.
        if (getCount() > 0 && i == 0) {
            holder.dividerView.setVisibility(View.GONE);
        }
        holder.coverImg.setImageUrl(commodity.getCoverUrl(), App.imageLoader);
        // The tip shows only when limitedNum is non-null, non-empty and parses above 0. For
        // example, "20" shows "限量20席", while "0" or "" hides it.
        if (commodity.getLimitedNum() != null && !"".equals(commodity.getLimitedNum()) && Integer.parseInt(commodity.getLimitedNum()) > 0) {
            holder.tipTv.setText("限量" + commodity.getLimitedNum() + "席");
            holder.tipTv.setVisibility(View.VISIBLE);
        } else {
            holder.tipTv.setVisibility(View.GONE);
        }
        // Prefers the long title and falls back to the short one when the long title is empty.
        holder.titleTv.setText(TextUtils.isEmpty(commodity.getLongTitle()) ? commodity.getTitle() : commodity.getLongTitle());
        holder.priceTv.setText(commodity.getPrice());
        holder.panelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommodityDetailsActivity.class);
                intent.putExtra("id", commodity.getId());
                // The detail page receives the commodity id and course id, and toMyCourse is set
                // to true.
                intent.putExtra("toMyCourse", true);
                intent.putExtra("courseId",commodity.getCourseId());
                context.startActivity(intent);
            }
        });
        return view;
    }

    class SeckillViewHolder {

        private CircleNetworkImage coverImg;
        private TextView tipTv;
        private TextView titleTv;
        private TextView priceTv;
        private View dividerView;
        private LinearLayout panelLayout;
    }

    public void setCommodities(List<IndexDataTwo.commodityList> commodities) {
        // Only replaces the reference; no change notification is sent from here.
        this.commodities = commodities;
    }
}
