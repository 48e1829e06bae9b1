/*
 * Shows the home page live list. Each row has a two-digit serial, a title, a state label and a
 * line with the live date and duration. bindLiveState maps getHomeLiveModuleDateLately to one
 * label: "1" means live, "0" means ended, any other text is shown as a countdown, and null hides
 * the label. getView parses liveday as yyyy-MM-dd and shows it as MM.dd, or shows the duration
 * alone when parsing fails.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisavan.bean.LiveList;
import com.prisavan_health.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 首页直播列表的Adapter
 */

public class LiveListAdapter4 extends BaseAdapter {

	private Context context;
	/**
	 * The adapter keeps the caller's list by reference; a null list counts as zero rows.
	 */
	private ArrayList<LiveList.Vip_list> vipList;

	public LiveListAdapter4(Context context, ArrayList<LiveList.Vip_list> vipList) {
		super();
		this.context = context;
		this.vipList = vipList;
	}

	/**
	 * 判断直播的时候课程的状态
	 */
	public void bindLiveState(int position, LiveViewHolder viewHolder) {
		// The position must be within vipList, because getItem indexes the list directly.
		LiveList.Vip_list catalgue = (LiveList.Vip_list) getItem(position);
		String liveStuatus = catalgue.getHomeLiveModuleDateLately();
		if (liveStuatus != null) {
			viewHolder.stateView.setVisibility(View.VISIBLE);
			if (liveStuatus.equals("1")) {
				viewHolder.stateView.setText("直播中");
				viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.gfd5e5a));
			}else if (liveStuatus.equals("0")){
				viewHolder.stateView.setText("已结束");
				viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.gc2c2c2));
			}else {
				// Any value other than "1" or "0" is taken as remaining-time text and placed
				// before 后开始.
				viewHolder.stateView.setText(liveStuatus+"后开始");
				viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.g3cde6a));
			}
		}else {
			viewHolder.stateView.setVisibility(View.GONE);
		}	
	}

	@Override
	public int getCount() {
		return vipList == null ? 0 : vipList.size();
	}

	@Override
	public Object getItem(int position) {
		return vipList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LiveViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new LiveViewHolder();
			// The row is inflated with no parent, so the layout's own params are not applied; the
			// horizontal padding is set in code below.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_live_list, null);
			viewHolder.serialView = (TextView) convertView.findViewById(R.id.serial_number);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.live_time);
			viewHolder.titleView = (TextView) convertView.findViewById(com.baijiayun.R.id.title);
			viewHolder.stateView = (TextView) convertView.findViewById(R.id.live_state);
			convertView.findViewById(R.id.view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (LiveViewHolder) convertView.getTag();
		}
		// These padding values are raw pixels, not dp, so the visible inset changes with screen
		// density.
		convertView.setPadding(45, 0, 45, 0);
		// 判断直播课程的状态
		bindLiveState(position, viewHolder);

		LiveList.Vip_list vipModule = (LiveList.Vip_list) getItem(position);
		// Gives a two-digit serial: position 0 shows "01", position 8 shows "09", and position 9
		// shows "10".
		if (position < 9) {
			viewHolder.serialView.setText("0" + (position + 1));
		} else {
			viewHolder.serialView.setText(position + 1 + "");
		}
		viewHolder.titleView.setText(vipModule.getTitle());
		Date d1 = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// If liveday is missing or not in yyyy-MM-dd format, d1 stays null and the date is
			// left out of the time text.
			d1 = sdf.parse(vipModule.getLiveday());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (d1 == null) {
			viewHolder.timeView.setText("直播 | " + vipModule.getLiveDuration());
			return convertView;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d1);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from zero, hence the +1.
		int month = c.get(Calendar.MONTH) + 1;

		String sd = String.valueOf(day);
		String sm = String.valueOf(month);

		// Zero-pads both parts: 5 March becomes "03.05".
		if (day < 10) {
			sd = "0" + day;
		}
		if (month < 10) {
			sm = "0" + month;
		}
		viewHolder.timeView.setText("直播 | " + sm + "." + sd + "  " + vipModule.getLiveDuration());

		return convertView;
	}

	public class LiveViewHolder {
		TextView timeView;
		TextView serialView;
		TextView stateView;
		TextView titleView;
	}

}
