/*
 * Shows membership benefit modules in a RecyclerView, each row an icon and a title, from a list
 * copied once at construction. The row's icon is chosen by its title: six fixed titles map to
 * bundled mipmap images, and any other title loads the bean's getIcon() value through
 * ImageLoader2. Tapping a row opens VipCentreDetailsActivity with the row's title in the "title"
 * extra. The Context used for image loading and for starting the activity is taken from the parent
 * in onCreateViewHolder, so binding depends on a holder having been created first.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.activities.VipCentreDetailsActivity;
import com.prisavan.bean.VipBenefitsBean;
import com.prisavan_health.R;

import imageloader.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class BenefitsAdapter extends RecyclerView.Adapter<BenefitsAdapter.BenefitsViewHolder> {
    /**
     * The adapter owns its own copy of the beans, so later changes to the caller's list do not
     * reach it, and no method replaces the contents after construction.
     */
    private List<VipBenefitsBean.ModuleListBean> moduleList = new ArrayList<>();
    /**
     * Set in onCreateViewHolder from the parent view, then used by onBindViewHolder and by every
     * row's click listener.
     */
    private Context context;

    public BenefitsAdapter(List<VipBenefitsBean.ModuleListBean> moduleListBeans) {
        // The list starts empty here, so the addAll copy is what fills it before any view is
        // attached.
        moduleList.clear();
        moduleList.addAll(moduleListBeans);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return moduleList.size();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull BenefitsViewHolder holder, int position) {
        final VipBenefitsBean.ModuleListBean moduleListBean = moduleList.get(position);
        // A String switch compares with equals, so a null title throws NullPointerException here.
        // Only exact matches pick a bundled image. Any other title, even one that differs only by
        // whitespace, falls to the default and loads getIcon().
        switch (moduleListBean.getTitle()) {
            case "更多":
                ImageLoader2.with(context).load(R.mipmap.more_member_benefits).into(holder.iconView);
                break;
            case "打卡圈":
                ImageLoader2.with(context).load(R.mipmap.clock_in_member_benefits).into(holder.iconView);
                break;
            case "章节课":
                ImageLoader2.with(context).load(R.mipmap.chapter_lesson_member_benefits).into(holder.iconView);
                break;
            case "升级题库":
                ImageLoader2.with(context).load(R.mipmap.upgrade_quesbank_member_benefits).into(holder.iconView);
                break;
            case "高频题库":
                ImageLoader2.with(context).load(R.mipmap.high_frequency_quesbank_member_benefits).into(holder.iconView);
                break;
            case "考前押题":
                ImageLoader2.with(context).load(R.mipmap.pre_test_member_benefits).into(holder.iconView);
                break;
            default:
                ImageLoader2.with(context).load(moduleListBean.getIcon()).into(holder.iconView);
                break;
        }
        holder.nameView.setText(moduleListBean.getTitle());
        // A new listener is set on every bind, so a recycled holder opens the title of the row it
        // now shows, which is captured through the final local.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, VipCentreDetailsActivity.class).putExtra("title", moduleListBean.getTitle()));
            }
        });
    }

    @NonNull
    @Override
    public BenefitsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_benefits_list, parent, false);
        return new BenefitsViewHolder(view);
    }

    public class BenefitsViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout contentLayout;
        private ImageView iconView;
        private TextView nameView;

        /**
         * The view lookups run once per holder, and the results are reused on every later bind of
         * the recycled view.
         */
        public BenefitsViewHolder(@NonNull View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.benefits_content_ll);
            iconView = itemView.findViewById(R.id.benefits_icon);
            nameView = itemView.findViewById(R.id.benefits_name);
        }
    }
}
