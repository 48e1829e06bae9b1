/*
 * Binds permission rows, each with a title, a description and a state label. A true state shows
 * 已允许 in g8b8b8b, and a false state shows 权限设置 in g6d8feb. Rows and their RightsHolder are reused
 * through the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.RightsManagementData;
import com.prisavan_health.R;

import java.util.List;

/**
 * 权限管理列表适配器
 */
public class RightsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<RightsManagementData> rights;

    public RightsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setRights(List<RightsManagementData> rights) {
        // Only swaps the reference. The rows change when the list view next asks for its count and
        // its rows.
        this.rights = rights;
    }

    @Override
    public int getCount() {
        // Reports zero rows until setRights supplies a list.
        return rights == null ? 0 : rights.size();
    }

    @Override
    public Object getItem(int i) {
        return rights.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RightsHolder holder;
        if (view == null) {
            holder = new RightsHolder();
            // The row is inflated with no parent; the list view attaches it.
            view = inflater.inflate(R.layout.adapter_rights_management, null);
            holder.titleView = (TextView) view.findViewById(R.id.id_tv_title);
            holder.contentView = (TextView) view.findViewById(R.id.id_tv_content);
            holder.stateView = (TextView) view.findViewById(R.id.id_tv_state);
            view.setTag(holder);
        } else {
            holder = (RightsHolder) view.getTag();
        }
        holder.titleView.setText(rights.get(i).getTitle());
        holder.contentView.setText(rights.get(i).getContent());
        if (rights.get(i).getState()) {
            holder.stateView.setTextColor(context.getResources().getColor(R.color.g8b8b8b));
            holder.stateView.setText("已允许");
        } else {
            holder.stateView.setTextColor(context.getResources().getColor(R.color.g6d8feb));
            holder.stateView.setText("权限设置");
        }
        return view;
    }

    static class RightsHolder {
        TextView titleView;
        TextView contentView;
        TextView stateView;
    }
}
