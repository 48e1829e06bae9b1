/*
 * Shows one of two lists from question bank data in a list view, each row an icon and a title.
 * listType is fixed in the constructor: 1 makes getCount, getItem and getView read moduleList, any
 * other value makes them read authArrayList, and the other list is ignored even when set. Each
 * setter swaps its list and redraws.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.FragmentQuestionBankData;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.List;

public class QuestionBankAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<FragmentQuestionBankData.AuthArrayBean> authArrayList;
    private List<FragmentQuestionBankData.ModuleListBean> moduleList;
    // 制作列表的类型 1:moduleList  其他:authArrayList
    private int listType = 0;
    /**
     * @param context   页面对象
     * @param listType  列表类型
     */
    public QuestionBankAdapter(Context context, int listType) {
        inflater = LayoutInflater.from(context);
        this.listType=listType;
    }
    public void setAuthArrayList(List<FragmentQuestionBankData.AuthArrayBean> authArrayList) {
        this.authArrayList = authArrayList;
        notifyDataSetChanged();
    }
    public void setModuleList(List<FragmentQuestionBankData.ModuleListBean> moduleList) {
        this.moduleList = moduleList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be shown before data arrives.
        if (listType==1){
            return moduleList == null ? 0 : moduleList.size();
        }else {
            return authArrayList == null ? 0 : authArrayList.size();
        }

    }

    @Override
    public Object getItem(int position) {
        // Expects the list chosen by listType to be set and the position to be in range.
        if (listType==1){
            return moduleList.get(position);
        }else {
            return authArrayList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Rows are created once and then reused through the ViewHolder stored in the tag.
            convertView = inflater.inflate(R.layout.adapter_fragment_question_bank, null);
            holder.image = (CircleNetworkImage) convertView.findViewById(R.id.course_image_niv);
            holder.titleView = (TextView) convertView.findViewById(R.id.id_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (listType==1){
            holder.titleView.setText(moduleList.get(position).getTitle());
            detailDisplay(holder.image, moduleList.get(position).getIcon());
        }else {
            holder.titleView.setText(authArrayList.get(position).getTitle());
            detailDisplay(holder.image, authArrayList.get(position).getIcon());
        }
        return convertView;
    }
    /**
     * The URL is set on every bind, with an empty string when the icon is missing, so a reused row
     * always gets the URL of its current item.
     */
    private void detailDisplay(CircleNetworkImage image, String url) {
        if (url != null && url.length() > 0) {
            image.setImageUrl(url, App.imageLoader);
        } else {
            image.setImageUrl("", App.imageLoader);
        }
    }

    /**
     * 列表项的控件
     *
     */
    class ViewHolder {
        TextView titleView;
        CircleNetworkImage image;

    }

}
