/*
 * Lists exercise modules in a ListView, each row showing an icon, the module name and its
 * description. getView maps the module name to a numeric type in one switch and the type to an
 * icon resource in a second. A new module therefore needs a case in both switches. Rows are
 * recycled through a view holder stored as the tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.bean.DoExercise;
import com.prisavan_health.R;

import java.util.List;

public class ExerciseAdapter extends BaseAdapter {
    /**
     * Set by setExercises without copying. A null list gives zero rows through getCount.
     */
    private List<DoExercise> exercises;
    private Context context;

    public ExerciseAdapter(Context context) {
        this.context = context;
    }

    public void setExercises(List<DoExercise> exercises) {
        this.exercises = exercises;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return exercises != null ? exercises.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws if no list has been set or if the position is out of range. ListView only asks
        // for positions below getCount.
        return exercises.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExerciseViewHolder holder;
        if (convertView == null) {
            holder = new ExerciseViewHolder();
            // Inflated against the parent for layout params but not attached. Child views are
            // looked up only on this first pass; later passes reuse the holder from the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.doecercise_adapter_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon_iv);
            holder.model = (TextView) convertView.findViewById(R.id.model_tv);
            holder.description = (TextView) convertView.findViewById(R.id.descriptions_tv);
            convertView.setTag(holder);
        } else {
            holder = (ExerciseViewHolder) convertView.getTag();
        }

        DoExercise exercise = exercises.get(position);
        int type;
        // A switch on a String compares with equals, so the module name must match one label
        // exactly. A null name throws NullPointerException, and any other label gives type -1.
        switch (exercise.getModule()) {
            case "智能刷题":
                type = 1;
                break;
            case "历年真题":
                type = 2;
                break;
            case "模拟测试":
                type = 3;
                break;
            case "每日一练":
                type = 4;
                break;
            case "考前押题":
                type = 5;
                break;
            case "错题回顾":
                type = 7;
                break;
            case "考点练习":
                type = 0;
                break;
            case "猜你会错":
                type = 6;
                break;
            case "收藏试题":
                type = 8;
                break;
            case "笔记试题":
                type = 9;
                break;
            default:
                type = -1;
                break;
        }

        // Type -1 matches no case here, so no icon background is set for an unrecognised module.
        switch (type) {
            case 0://考点练习
                holder.icon.setBackgroundResource(R.mipmap.icon_person_speak);
                break;
            case 1://智能刷题
                holder.icon.setBackgroundResource(R.mipmap.icon_person_brush);
                break;
            case 2://历年真题
                holder.icon.setBackgroundResource(R.mipmap.icon_person_sat);
                break;
            case 3://模拟测试
                holder.icon.setBackgroundResource(R.mipmap.icon_person_test);
                break;
            case 4://每日一练
                holder.icon.setBackgroundResource(R.mipmap.icon_person_monthly_exam);
                break;
            case 5://考前押题
                holder.icon.setBackgroundResource(R.mipmap.icon_person_custody);
                break;
            case 6://猜你会错
                holder.icon.setBackgroundResource(R.mipmap.icon_person_mistakes);
                break;
            case 7://错题回顾
                holder.icon.setBackgroundResource(R.mipmap.icon_person_wrong);
                break;

            case 8://收藏试题
                holder.icon.setBackgroundResource(R.mipmap.icon_person_collect);
                break;

            case 9://笔记试题
                holder.icon.setBackgroundResource(R.mipmap.icon_person_note);
                break;


        }

        // The row shows the module name text exactly as received, not the mapped type.
        holder.model.setText(exercise.getModule());
        holder.description.setText(exercise.getDescriptions());

        return convertView;
    }

    class ExerciseViewHolder {
        private TextView model;
        private ImageView icon;
        private TextView description;

    }
}
