/*
 * Shows VIP-centre modules in a ListView, each with an icon loaded through ImageLoader2, a title
 * and a description. setModules shows the whole list, setTopModules only its first four entries;
 * both keep the list they are given and redraw.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.VipCentreAllData;
import com.prisavan_health.R;

import imageloader.ImageLoadRequest;
import imageloader.ImageLoader2;

import java.util.List;

public class VipCentreAdapter2 extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<VipCentreAllData.ModuleListBean> modules;

    public VipCentreAdapter2(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list rather than a copy; null gives zero rows.
     */
    public void setModules(List<VipCentreAllData.ModuleListBean> data) {
        modules = data;
        notifyDataSetChanged();
    }

    public void setTopModules(List<VipCentreAllData.ModuleListBean> data) {
        modules = data;
        // A subList view backed by the given list; fewer than four entries makes it throw
        // IndexOutOfBoundsException.
        modules = modules.subList(0, 4);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == modules ? 0 : modules.size();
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_vip_centre, null);
            viewHolder.description = (TextView) convertView.findViewById(R.id.id_content);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.course_image_niv);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.id_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null or empty icon, title or description is skipped rather than written to the row.
        if (modules.get(position).getIcon() != null && !modules.get(position).getIcon().isEmpty())
            loadImage(viewHolder.icon, modules.get(position).getIcon());
        if (modules.get(position).getTitle() != null && !modules.get(position).getTitle().isEmpty())
            viewHolder.titleView.setText(modules.get(position).getTitle());
        if (modules.get(position).getDescribe() != null && !modules.get(position).getDescribe().isEmpty())
            viewHolder.description.setText(modules.get(position).getDescribe());

        return convertView;
    }

    /**
     * Loads url into imageView, with default_error shown if loading fails.
     */
    private void loadImage(ImageView imageView, String url) {
        if (url != null && url.length() > 0) {
            ImageLoadRequest request = ImageLoader2.with(context).load(url);
            request.error(R.mipmap.default_error);
            request.into(imageView);
        } else {
            ImageLoadRequest request = ImageLoader2.with(context).load(url);
            request.error(R.mipmap.default_error);
            request.into(imageView);
        }
    }

    class ViewHolder {
        ImageView icon;
        TextView titleView;
        TextView description;
    }
}
