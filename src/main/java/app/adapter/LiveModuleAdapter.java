/*
 * Feeds a list or grid of live-course modules, one cell per LiveModule, showing its short title
 * and an icon that BankIconMapper picks from that title. setModules copies data into the adapter's
 * own list. getView reuses recycled cells through a holder stored in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.LiveModule;
import com.prisavan.utils.BankIconMapper;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

public class LiveModuleAdapter extends BaseAdapter {

    private Context context;
    /**
     * Owned by the adapter and filled only by setModules, so the caller can change its own list
     * afterwards without affecting what is shown.
     */
    private List<LiveModule> modules = new ArrayList<>();

    public LiveModuleAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clearing first means a second call replaces the modules instead of appending; the argument
     * must be non-null for addAll.
     */
    public void setModules(List<LiveModule> modules) {
        this.modules.clear();
        this.modules.addAll(modules);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (modules != null) {
            return modules.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (modules != null) {
            return modules.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveModuleHolder holder;
        LiveModule module = (LiveModule) getItem(position);

        // A new cell is inflated only when there is no recycled view; the holder is then stored as
        // the tag so later calls skip the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_list_module, parent, false);
            holder = new LiveModuleHolder();
            holder.icon = convertView.findViewById(R.id.itemImage);
            holder.title = convertView.findViewById(R.id.itemText);
            convertView.setTag(holder);
        } else {
            holder = (LiveModuleHolder) convertView.getTag();
        }

        // getTitleIcon maps the short title to a resource id, which is set as the background
        // rather than the image source.
        holder.icon.setBackgroundResource(BankIconMapper.getTitleIcon(module.getShorttitle()));
        holder.title.setText(module.getShorttitle());
        return convertView;
    }

    class LiveModuleHolder {
        ImageView icon;
        TextView title;
    }
}
