/*
 * Shows study modules in a RecyclerView, each item with a title, an optional remote icon and an
 * activity tag whose visibility follows the module's isActivity code. The adapter keeps the list
 * reference it was given, so it reads the caller's list. onCreateViewHolder records the parent's
 * Context, and onBindViewHolder later uses it for the image loader, so a holder must be created
 * before any bind. Clicks and long clicks on an item go to the listener set through
 * setOnModuleClickListener. Each bound item view carries its position as its tag, so that listener
 * can tell which module was touched.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.bean.StudyModuleMsg;
import com.prisavan_health.R;

import imageloader.ImageLoadRequest;
import imageloader.ImageLoader2;

import java.util.List;

public class ModuleIconAdapter extends RecyclerView.Adapter<ModuleIconAdapter.ModuleViewHolder> {


    @Override
    public int getItemCount() {
        // The row count is the size of the list passed to the constructor, so callers pass a list
        // even when it has no modules.
        return modules.size();
    }

    /**
     * Filled from the parent in onCreateViewHolder and reused by every later bind for icon
     * loading.
     */
    private Context context;
    private ModuleIconAdapter.OnModuleClickListener listener;
    private List<StudyModuleMsg.Module> modules;

    public ModuleIconAdapter(List<StudyModuleMsg.Module> modules) {
        this.modules = modules;
    }

    @Override
    public void onBindViewHolder(ModuleViewHolder holder, int position) {
        holder.titleView.setText(modules.get(position).getTitle());
        // A null or empty icon string skips the load, so the holder's image view is not touched
        // for that module.
        if (modules.get(position).getIcon() != null && modules.get(position).getIcon().length() > 0) {
            ImageLoadRequest mImageLoadRequest = ImageLoader2.with(context).load(modules.get(position).getIcon());
            mImageLoadRequest.placeholder(R.mipmap.main_icon_class_normal);//默认本地图片
            mImageLoadRequest.into(holder.iconView);
        }
        if (modules != null) {
            // Codes 1 and 2 both show the tag with the same text. Code 0 and any other value hide
            // it with INVISIBLE, which keeps its space in the item layout.
            switch (modules.get(position).getIsActivity()) {
                case "0":
                    //隐藏
                    holder.activityTagView.setVisibility(View.INVISIBLE);
                    break;
                case "1":
                    holder.activityTagView.setVisibility(View.VISIBLE);
                    holder.activityTagView.setText("秒杀");
                    break;
                case "2":
                    holder.activityTagView.setVisibility(View.VISIBLE);
                    holder.activityTagView.setText("秒杀");
                    //秒杀
                    break;
                default:
                    holder.activityTagView.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        // The tag is rewritten on every bind because holders are reused across positions, and it
        // is the only way the click listener learns which module was touched.
        holder.itemView.setTag(position);
    }

    @Override
    public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_home_icon_item, parent, false);
        ModuleViewHolder viewHolder = new ModuleViewHolder(view);
        //为ItemView设置监听器
        viewHolder.itemView.setOnClickListener((v) -> {
            // Listeners are attached once per holder, not per bind. They read the adapter's
            // listener field when the click happens, so a listener set after creation still
            // receives the events.
            listener.onItemClick(v);
        });
        viewHolder.itemView.setOnLongClickListener((v) -> {
            listener.onItemLongClick(v);
            // Returning true marks the long click as consumed.
            return true;
        });

        return viewHolder;
    }

    public void setOnModuleClickListener(ModuleIconAdapter.OnModuleClickListener listener) {
        this.listener = listener;
    }

    public interface OnModuleClickListener {

        void onItemClick(View v);

        void onItemLongClick(View v);
    }

    /**
     * 模块的栏目图标ViewHolder
     */
    class ModuleViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private TextView activityTagView;

        public ModuleViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.image_snwi);
            titleView = (TextView) view.findViewById(R.id.subject_tv);
            activityTagView = (TextView) view.findViewById(R.id.isactivity_tv);
        }
    }

}
