/*
 * Shows a ranking list in a ListView, each row showing an avatar, a nickname and a count from the
 * bean. The first three positions show medal images instead of a number, and later positions show
 * position + 1 as text. setRankings stores the caller's list by reference and refreshes. Until it
 * is called, getCount reports zero rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.RankingData;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.List;

public class RankingAdapter extends BaseAdapter {
    /**
     * Built once from the constructor's context and reused for every row.
     */
    private LayoutInflater inflater;
    private List<RankingData.ListBean> rankings;

    public RankingAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setRankings(List<RankingData.ListBean> data) {
        this.rankings = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rankings == null ? 0 : rankings.size();
    }

    @Override
    public Object getItem(int position) {
        return rankings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {
        RankingViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new RankingViewHolder();
            // Inflated with a null root, so the item layout's root layout_* attributes are not
            // applied by the inflater.
            convertView = inflater.inflate(R.layout.adapter_ranking_list, null);
            viewHolder.rankView = (TextView) convertView.findViewById(R.id.id_rank_list);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.id_name);
            viewHolder.countView = (TextView) convertView.findViewById(R.id.id_tv_number);
            viewHolder.rankImage = (ImageView) convertView.findViewById(R.id.id_rank_image);
            viewHolder.avatarView = (CircleNetworkImage) convertView.findViewById(R.id.head_portrait_cnwi);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RankingViewHolder) convertView.getTag();
        }

        // The rank comes only from list position, so the list must already be in rank order. For
        // example, position 0 gets ranking_one and position 3 shows "4". Both views' visibility is
        // set in every branch, because a recycled row may come from either kind.
        if (postion == 0) {
            viewHolder.rankView.setVisibility(View.GONE);
            viewHolder.rankImage.setVisibility(View.VISIBLE);
            viewHolder.rankImage.setImageResource(R.mipmap.ranking_one);
        } else if (postion == 1) {
            viewHolder.rankView.setVisibility(View.GONE);
            viewHolder.rankImage.setVisibility(View.VISIBLE);
            viewHolder.rankImage.setImageResource(R.mipmap.ranking_two);
        } else if (postion == 2) {
            viewHolder.rankView.setVisibility(View.GONE);
            viewHolder.rankImage.setVisibility(View.VISIBLE);
            viewHolder.rankImage.setImageResource(R.mipmap.ranking_three);
        } else {
            viewHolder.rankView.setVisibility(View.VISIBLE);
            viewHolder.rankImage.setVisibility(View.GONE);
            viewHolder.rankView.setText(String.valueOf(postion + 1));
        }
        // Avatar, count and nickname are set on every call, so a recycled row shows only this
        // position's data.
        loadHeadImage(viewHolder.avatarView, rankings.get(postion).getHeadImg());
        viewHolder.countView.setText(rankings.get(postion).getCount());
        viewHolder.nameView.setText(rankings.get(postion).getNickName());

        return convertView;
    }

    /**
     * Both paths call setImageUrl, so a recycled row's earlier URL is always replaced; a null or
     * empty URL is passed as "".
     */
    private void loadHeadImage(CircleNetworkImage view, String imageUrl) {
        if (imageUrl != null && imageUrl.length() > 0) {
            view.setImageUrl(imageUrl, App.imageLoader);
        } else {
            view.setImageUrl("", App.imageLoader);
        }
    }

    class RankingViewHolder {
        TextView rankView;
        TextView nameView;
        TextView countView;
        ImageView rankImage;
        CircleNetworkImage avatarView;
    }
}
