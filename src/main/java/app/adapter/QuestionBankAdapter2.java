/*
 * Lists the entries of a HighQuestion's error list, showing a title, a lock icon and a "studied /
 * total" count backed by a progress bar. The lock icon is hidden when the question's purchase flag
 * equals "1". When a row's total is "0", the count and the bar are made invisible instead. Rows
 * are recycled through a ViewHolder kept as the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisavan.bean.HighQuestion;
import com.prisavan.utils.EmptyChecker;
import com.prisavan_health.R;

/**
 * 题库内容列表适配器
 *
 */

public class QuestionBankAdapter2 extends BaseAdapter {

	private HighQuestion question;
    private LayoutInflater inflater;
	private int selected = 0;

	public QuestionBankAdapter2(HighQuestion question, Context context) {
		this.question = question;
		this.selected = selected;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null error list yields an empty list view. getItem and getView index the list
		// directly.
		return question.getErrList() == null ? 0 : question.getErrList().size();
	}

	@Override
	public Object getItem(int position) {
		return question.getErrList().get(position);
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
			convertView = inflater.inflate(R.layout.adapter_question_bank_content, null);
			viewHolder.titleText = convertView.findViewById(R.id.id_tv_title);
			viewHolder.progressBar = convertView.findViewById(R.id.id_progress);
			viewHolder.numberText = convertView.findViewById(R.id.id_tv_number);
			viewHolder.lockIcon=convertView.findViewById(R.id.id_img_lock);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//如果课程被买下来则隐藏小锁
		if(question.getIsbuyErrList().equals("1")){
			viewHolder.lockIcon.setVisibility(View.GONE);
		}

		HighQuestion.ErrListBean bookQuestion = question.getErrList().get(position);
		viewHolder.titleText.setText(bookQuestion.getTitle());
		String num1 = bookQuestion.getStudyNum();
		String num2 = bookQuestion.getQuestionNum();
		// Empty counts are treated as "0". For example, a studied count of "" with a total of "12"
		// shows as "0 / 12".
		num1 = num1.isEmpty() ? "0" : num1;
		num2 = num2.isEmpty() ? "0" : num2;

		//当总数为0（目录下没有题目）时，隐藏进度条
		if (!EmptyChecker.isEmpty2(num2) && num2.equals("0")) {
			// INVISIBLE, not GONE, keeps the space the views occupy, so rows with and without
			// progress stay the same height.
			viewHolder.numberText.setVisibility(View.INVISIBLE);
			viewHolder.progressBar.setVisibility(View.INVISIBLE);
		}else {
			viewHolder.numberText.setVisibility(View.VISIBLE);
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			String number = num1 + " / " + num2;
			viewHolder.numberText.setText(number);
			// The max is set before the progress because ProgressBar clamps progress to its
			// current max. For "3" and "10", the bar gets max 10 and progress 3, and the text
			// reads "3 / 10".
			viewHolder.progressBar.setMax(Integer.parseInt(num2));
			viewHolder.progressBar.setProgress(Integer.parseInt(num1));
		}
		return convertView;
	}

	class ViewHolder {
		TextView titleText;
		ProgressBar progressBar;
		TextView numberText;
		ImageView lockIcon;
	}
}
