/*
 * Shows a full-screen dropdown listing the user's categories, with the current selection drawn in
 * the darker color. Picking a row pushes it into the activity's liveFragment, resets that
 * fragment's counters, asks it to select the category and stores the row as JSON under
 * "default_exam" in a preferences file named after the account's uid. Taps that the list does not
 * consume close the popup.
 */
package com.prisavan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.BuyedCategory;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.List;

public class CategoryPopup extends PopupWindow {

	private CipherSharedPreferences prefs;
	private MainActivity activity;
	private CategoryAdapter adapter;
	private List<BuyedCategory.ListBean> items;

	public CategoryPopup(List<BuyedCategory.ListBean> items,BuyedCategory.ListBean chooseItem, MainActivity activity) {
		super();
		View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_drop_more, null, false);
		setContentView(contentView);
		this.activity = activity;
		this.items = items;

		String name = "user_" + App.loadAccount(activity).getUid();
		// There is one preferences file per account, keyed by the uid of the loaded account.
		prefs = new CipherSharedPreferences(activity,name, Context.MODE_PRIVATE);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		ListView listView = (ListView) contentView.findViewById(R.id.home_list_drop_more);
		// With no items, the constructor stops here: no adapter, background, focus or listeners
		// are set.
		if (this.items == null || this.items.size() < 1)
			return;
		// The resource id 0 is never inflated, because getView is overridden.
		adapter = new CategoryAdapter(activity, 0, this.items);
		listView.setAdapter(adapter);

		setBackgroundDrawable(activity.getResources().getDrawable(R.color.pop_drop_bg));
		setFocusable(true);

		// Only touches the list does not consume reach this root listener. It consumes every one
		// and dismisses on the first ACTION_UP.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = contentView.findViewById(R.id.pop_layout_window).getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					dismiss();
				}
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BuyedCategory.ListBean category = (BuyedCategory.ListBean)parent.getItemAtPosition(position);
				onCategorySelected(category);
				dismiss();
			}
		});
	}

	@Override
	public void showAsDropDown(View parent) {
		//适配 android 7.0
		//如果系统版本是 7.0 或者以上的，我们需要计算弹窗 PopupWindow 的高度。
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Rect visibleFrame = new Rect();
			parent.getGlobalVisibleRect(visibleFrame);
			//获取控件底部坐标到屏幕底部的高度
			int height = parent.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
			// For example, a screen 1920 px tall and an anchor whose visible bottom is at 300 give
			// a height of 1620, so the popup ends at the screen's bottom edge.
			setHeight(height);
		}

		super.showAsDropDown(parent);
	}

	private void onCategorySelected(BuyedCategory.ListBean item) {
		// selectedCategory is set first, so rows drawn afterwards highlight the new choice; the
		// counters are zeroed before selectCategory runs.
		activity.liveFragment.selectedCategory = item;
		activity.liveFragment.currentFound = 0;
		activity.liveFragment.currentPosition = 0;
		activity.liveFragment.titleView.setText(item.getTitle());
		activity.liveFragment.selectCategory(item);

		CipherSharedPreferences.CipherEditor editor = prefs.edit();
		// The whole item is stored as JSON and replaces any earlier value under this key; apply
		// writes it without blocking.
		editor.putString("default_exam", new Gson().toJson(item));
		editor.apply();
	}

	public class CategoryAdapter extends ArrayAdapter<BuyedCategory.ListBean> {

		public CategoryAdapter(Context context, int resource, List<BuyedCategory.ListBean> objects) {
			super(context, resource, objects);
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final BuyedCategory.ListBean item = getItem(position);
			// A new row is inflated on every call and convertView is ignored, so no row state
			// carries over between positions.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.item_main_drop, null);
			TextView textView = (TextView) view.findViewById(R.id.home_item_text_drop);

			if (item != null) {
				// Rows match by category id rather than by object identity, so an equal copy of
				// the selection still highlights.
				if (CategoryPopup.this.activity.liveFragment.selectedCategory != null
						&& TextUtils.equals(item.getCategoryId(), CategoryPopup.this.activity.liveFragment.selectedCategory.getCategoryId())) {
					textView.setTextColor(CategoryPopup.this.activity.getResources().getColor(R.color.g333333));
				} else {
					textView.setTextColor(CategoryPopup.this.activity.getResources().getColor(R.color.gb5b5b5));
				}
				textView.setText(item.getTitle());
			}
			return view;
		}
	}
}
