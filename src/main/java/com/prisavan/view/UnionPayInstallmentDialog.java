/*
 * A dialog that lists UnionPay installment plans, one row per entry in the given list, with a
 * single selection shown by checkboxes. Tapping a row stores its index in the adapter and its item
 * in selectedUnionPay, then refreshes so only that row is checked. The confirm button passes the
 * selection to the listener and dismisses, or shows a toast if nothing has been picked.
 */
package com.prisavan.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.bean.UnionPay;
import com.prisavan_health.R;

import java.util.ArrayList;

/**
 * 银联支持分期期数
 */
public class UnionPayInstallmentDialog extends Dialog {
	private ArrayList<UnionPay> unionPays;
	private UnionPay selectedUnionPay;
	private LayoutInflater inflater;
	private Context context;
	private UnionPayAdapter adapter;
	private ListView listView;
	private OnUnionPaySelectListener selectListener;

	public UnionPayInstallmentDialog(Context context, ArrayList<UnionPay> unionPays) {
		super(context);
		this.context = context;
		this.unionPays = unionPays;
		initView();
	}

	private void initView() {
		inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.dialog_unionpay_in_installment, null);
		setContentView(contentView);

		adapter = new UnionPayAdapter(context, unionPays);

		listView = (ListView) contentView.findViewById(R.id.listview);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelectedPosition(position);
				// The item is read from the same list the adapter displays, so the index and the
				// item stay in step.
				selectedUnionPay=unionPays.get(position);
				adapter.notifyDataSetChanged();
			}
		});

		contentView.findViewById(R.id.surebtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedUnionPay==null){
					ToastUtils.makeText(context,"请选择分期期数",Toast.LENGTH_SHORT).show();
					return;
				}
				// setOnUnionPaySelectListener has to be called before the user can confirm,
				// because the listener is invoked directly.
				selectListener.onSelected(selectedUnionPay);
				dismiss();
			}
		});
	}


	public void setOnUnionPaySelectListener(OnUnionPaySelectListener listener) {
		this.selectListener = listener;
	}

	public interface OnUnionPaySelectListener {
		void onSelected(UnionPay unionPay);
	}

	public class UnionPayAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<UnionPay> unionPays;
		/**
		 * -1 means nothing is selected, so no row starts checked.
		 */
		private int selectedPosition = -1;

		public UnionPayAdapter(Context context, ArrayList<UnionPay> unionPays) {
			this.context = context;
			this.unionPays = unionPays;
		}

		@Override
		public int getCount() {
			// A null list is shown as an empty list.
			return unionPays == null ? 0 : unionPays.size();
		}

		@Override
		public UnionPay getItem(int position) {
			return unionPays.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows store their holder in the view tag, and recycled rows read it back, so
			// findViewById runs once per row view.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_dialog_unionpay_in_installment, null);
				holder.title = (TextView) convertView.findViewById(R.id.item_classtype_text);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_classtype_checkBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			UnionPay bean = getItem(position);
			// For example, an installment number of 12 yields "银联12期免息分期".
			holder.title.setText("银联" + bean.getInstallmentsnumber() + "期免息分期");
			holder.checkBox.setId(position);

			// The checked state is set in both cases, because a recycled row may still carry the
			// check from another position.
			if (position != selectedPosition) {
				holder.checkBox.setChecked(false);
			} else {
				holder.checkBox.setChecked(true);
			}

			return convertView;
		}

		class ViewHolder {
			TextView title;
			CheckBox checkBox;
		}

		private void setSelectedPosition(int position) {
			this.selectedPosition = position;
		}

	}
}
