/*
 * Shows VIP centre modules as a list of cover images. setModules swaps in a new list and refreshes
 * it; getView reuses a recycled row and the holder kept in its tag, and loads each cover through
 * App.imageLoader.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prisavan.App;
import com.prisavan.bean.VipCentreAllData;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.List;

public class VipCentreAdapter3 extends BaseAdapter {

    private LayoutInflater inflater;
    private List<VipCentreAllData.ListBean.ModuleListBeanX> modules;

    public VipCentreAdapter3(Context context) {
        // Only the inflater is kept, so the adapter holds no Context field of its own.
        inflater = LayoutInflater.from(context);
    }

    public void setModules(List<VipCentreAllData.ListBean.ModuleListBeanX> modules) {
        // The list is stored as given and redrawn at once.
        this.modules = modules;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setModules is called, the list is null and shown as empty.
        return modules == null ? 0 : modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModuleHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ModuleHolder();
            view = inflater.inflate(
                    R.layout.adapter_fragment_vip_centre, null);
            holder.coverImage = (CircleNetworkImage) view
                    .findViewById(R.id.course_image_niv);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ModuleHolder) convertView.getTag();
        }

        // A cover is requested only when its URL is non-null and non-empty.
        if (modules.get(position).getCover() != null && !modules.get(position).getCover().isEmpty()) {
            loadCover(holder.coverImage, modules.get(position).getCover());
        }
        return view;
    }

    /**
     * Loads a non-empty URL through the shared image loader; otherwise it sets the default module
     * image as the fallback.
     */
    private void loadCover(CircleNetworkImage coverImage, String cover) {
        if (cover != null && cover.length() > 0) {
            coverImage.setImageUrl(cover, App.imageLoader);
        } else {
            coverImage.setDefaultImageResId(R.mipmap.image_default_item_video_module);
        }
    }

    class ModuleHolder {
        CircleNetworkImage coverImage;
    }
}
