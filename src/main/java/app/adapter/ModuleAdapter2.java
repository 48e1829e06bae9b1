/*
 * Renders home-page video modules as RecyclerView rows, each with a combined title, a learner
 * count and a cover image. onCreateViewHolder captures the Context from the parent, and
 * onBindViewHolder uses it to start the cover load, so binding depends on a holder having been
 * created first, which RecyclerView does. setModules replaces the data and refreshes the whole
 * list. A tap on a row's container passes that row's module object to an optional listener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.HomeVideoModuleList;
import com.prisavan.view.RoundAnyImageView;
import com.prisavan_health.R;

import imageloader.ImageLoadRequest;
import imageloader.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class ModuleAdapter2 extends RecyclerView.Adapter<ModuleAdapter2.ModuleViewHolder> {

    private Context context;
    /**
     * Starts empty, so getItemCount returns 0 until data arrives.
     */
    private List<HomeVideoModuleList> modules = new ArrayList<>();
    private OnModuleClickListener listener = null;


    /**
     * 创建ViewHolder
     */
    @Override
    public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_video_module_list, parent, false);
        ModuleViewHolder holder = new ModuleViewHolder(view);
        return holder;
    }


    /**
     * 绑定ViewHolder
     */
    @Override
    public void onBindViewHolder(ModuleViewHolder holder, int position) {
        // Held in a final local so the click handler reports this exact module even if the list is
        // replaced later.
        final HomeVideoModuleList data = modules.get(position);

        //更新数据
        String showTitle = data.getShortTitle() + "|" + data.getTitle();
        // For a short title "A" and a title "B", the row shows "A|B".
        holder.title.setText(showTitle);
        // The learner count is followed by the "人学习" suffix.
        holder.studyNum.setText(data.getStudyNum() + "人学习");

        //加载图片
        ImageLoadRequest finalBuilder = ImageLoader2.with(context)
                .load(data.getCover());
        // The same default picture is used while the image loads and when the load fails.
        finalBuilder.placeholder(R.mipmap.image_default_item_video_module);
        finalBuilder.error(R.mipmap.image_default_item_video_module);
        finalBuilder.into(holder.cover);

        holder.container.setOnClickListener(v -> {
            // Without a listener, taps do nothing.
            if (listener != null) {
                listener.onModuleClick(v, data);
            }
        });
    }


    /**
     * 获取item数量
     */
    @Override
    public int getItemCount() {
        // setModules may store null, and this guard reports that as an empty list.
        return modules == null ? 0 : modules.size();
    }


    /**
     * 设置数据
     *
     * @param dada 数据源
     */
    public void setModules(List<HomeVideoModuleList> dada) {
        this.modules = dada;
        //刷新数据
        notifyDataSetChanged();
    }


    class ModuleViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView studyNum;
        RoundAnyImageView cover;
        LinearLayout container;


        public ModuleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.txt_video_title);
            studyNum = (TextView) itemView.findViewById(R.id.tx_video_nummber);
            cover = (RoundAnyImageView) itemView.findViewById(R.id.image_video_icon);
            container = (LinearLayout) itemView.findViewById(R.id.home_video_module_item_ll);
        }
    }

    public void setOnModuleClickListener(OnModuleClickListener listener) {
        this.listener = listener;
    }

    public interface OnModuleClickListener {
        void onModuleClick(View view, HomeVideoModuleList data);
    }
}
