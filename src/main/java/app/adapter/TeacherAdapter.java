/*
 * Shows teacher rows with avatar, name, mainspeak, details, a numeric score and five star check
 * boxes lit from that score. getView binds a TeacherBean and turns its avgXing string into a score
 * label and a star count. The checkedStars field carries that count to the star switch. Teachers
 * arrive through setTeachers, and the list is empty until then.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.CommodityData;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan_health.R;

import java.util.List;

/**
 * 【讲师列表】
 */
public class TeacherAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<CommodityData.TeacherBean> teachers;
    /**
     * Held in the adapter, not the row, so when a position's teacher is null the count from the
     * previously bound row is reused.
     */
    private int checkedStars = 0;  //需要被点亮的星星数
    
    public TeacherAdapter(Context context){
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list by reference and redraws; null empties it.
     */
    public void setTeachers(List<CommodityData.TeacherBean> dataList){
        teachers = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return teachers == null ? 0 : teachers.size();
    }

    @Override
    public Object getItem(int position) {
        return teachers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TeacherHolder holder;
        if (convertView == null){
            holder = new TeacherHolder();
            // Each view is looked up once per new row and kept in the holder tag.
            convertView = inflater.inflate(R.layout.adapter_introduction_teachers, null);
            holder.avatar = (CircleNetworkImage) convertView.findViewById(R.id.id_image);
            holder.name = (TextView) convertView.findViewById(R.id.id_tv_name);
            holder.content = (TextView) convertView.findViewById(R.id.id_content);
            holder.message = (TextView) convertView.findViewById(R.id.id_teacher_message);
            holder.checkNum = (TextView) convertView.findViewById(R.id.id_check_num);

            holder.starOne = (CheckBox) convertView.findViewById(R.id.id_check_one);
            holder.starTwo = (CheckBox) convertView.findViewById(R.id.id_check_two);
            holder.starThree = (CheckBox) convertView.findViewById(R.id.id_check_three);
            holder.starFour = (CheckBox) convertView.findViewById(R.id.id_check_four);
            holder.starFive = (CheckBox) convertView.findViewById(R.id.id_check_five);

            convertView.setTag(holder);
        }else {
            holder = (TeacherHolder) convertView.getTag();
        }

        // 设置讲师信息
        if (teachers != null && teachers.get(position) != null){
            CommodityData.TeacherBean teacher = teachers.get(position);
            // A failed avatar load shows the default icon; the image is fetched through the
            // app-wide imageLoader.
            holder.avatar.setErrorImageResId(R.mipmap.default_icon);
            holder.avatar.setImageUrl(teacher.getTeacherIcon(), App.imageLoader);
            holder.name.setText(teacher.getTeacherName());
            holder.content.setText(teacher.getMainspeak());
            // Visibility is set both ways because rows are recycled; an empty or null mainspeak
            // hides that line.
            if (TextUtils.isEmpty(teacher.getMainspeak())){
                holder.content.setVisibility(View.GONE);
            }else {
                holder.content.setVisibility(View.VISIBLE);
            }
            holder.message.setText(teacher.getTeacherDetail());

            // A rating of "0" is shown as 5 and written back into the bean, so the list item
            // itself now holds "5".
            if ("0".equals(teacher.getAvgXing())) {
                teacher.setAvgXing("5");
            }
            // avgXing must be a number string: Double.valueOf throws NumberFormatException for
            // non-numeric text and NullPointerException for null.
            holder.checkNum.setText(String.format("%s分", DateStringUtils.formatOneDecimal(Double.valueOf(teacher.getAvgXing()))));

            // The rating is parsed as a decimal number. Its whole part gives the number of lit
            // stars, so a value such as "4.5" lights four.
            checkedStars = Double.valueOf(teacher.getAvgXing()).intValue();
        }

        // 点亮星星。
        holder.starOne.setChecked(false);
        // The stars are cleared before lighting so a recycled row never keeps stars from its
        // previous teacher.
        holder.starTwo.setChecked(false);
        holder.starThree.setChecked(false);
        holder.starFour.setChecked(false);
        holder.starFive.setChecked(false);
        // The first checkedStars boxes are lit, so 3 checks one to three. Counts below 1 or above
        // 5, such as a 6 from a "6.2" rating, leave all five unchecked.
        switch (checkedStars){
            case 1:
                holder.starOne.setChecked(true);
                break;
            case 2:
                holder.starOne.setChecked(true);
                holder.starTwo.setChecked(true);
                break;
            case 3:
                holder.starOne.setChecked(true);
                holder.starTwo.setChecked(true);
                holder.starThree.setChecked(true);
                break;
            case 4:
                holder.starOne.setChecked(true);
                holder.starTwo.setChecked(true);
                holder.starThree.setChecked(true);
                holder.starFour.setChecked(true);
                break;
            case 5:
                holder.starOne.setChecked(true);
                holder.starTwo.setChecked(true);
                holder.starThree.setChecked(true);
                holder.starFour.setChecked(true);
                holder.starFive.setChecked(true);
                break;
            // Repeats the clearing above for out-of-range counts.
            default:
                holder.starOne.setChecked(false);
                holder.starTwo.setChecked(false);
                holder.starThree.setChecked(false);
                holder.starFour.setChecked(false);
                holder.starFive.setChecked(false);
                break;
        }
        

        return convertView;
    }

    class TeacherHolder {
        CircleNetworkImage avatar;
        TextView name;
        TextView content;
        TextView message; //讲师简介
        TextView checkNum; // 评分

        CheckBox starOne;
        CheckBox starTwo;
        CheckBox starThree;
        CheckBox starFour;
        CheckBox starFive;
    }
}
