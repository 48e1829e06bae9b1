/*
 * Renders account ledger entries as list rows showing the title, the time and a signed amount
 * coloured by its sign, plus an optional "no more" footer on the last row. For withdrawal entries
 * it also shows a status icon, and tapping that icon opens WithdrawalSuccessActivity with the
 * entry's details. The constructor's type decides which icon slot is used: the left slot when type
 * is 1, otherwise the right slot, where the amount colour is also overridden. Rows are recycled
 * through a ViewHolder stored as the view tag, so every bind must reset each view it touches.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.activities.WithdrawalSuccessActivity;
import com.prisavan.bean.AccountDetailData;
import com.prisavan_health.R;

import java.util.List;

/**
 * 账户明细列表
 */
public class AccountDetailAdapter extends BaseAdapter {

	/**
	 * Used for colours and drawables, and by the click listeners to start the detail activity.
	 */
	private Context context;
	/**
	 * Held by reference and may be null, in which case getCount reports 0. getItem and getView
	 * index into it directly.
	 */
	private List<AccountDetailData.ListBean> items;
	private LayoutInflater inflater;

	/**
	 * When true, the row at the last position shows the no_more_rl layout.
	 */
	private boolean showFooter;
	/**
	 * 1 selects the left icon slot and keeps the sign colours. Any other value selects the right
	 * icon slot and greys every amount.
	 */
	private int type;

	public AccountDetailAdapter(Context context, List<AccountDetailData.ListBean> items,int type) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
		this.type=type;
	}
	/**
	 * Swaps in the new list reference and asks the list view to rebind all rows.
	 */
	public void setItems(List<AccountDetailData.ListBean> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	/**
	 * Only stores the flag and does not notify. Rows change on their next bind, so set it before
	 * setItems or before calling notifyDataSetChanged.
	 */
	public void setShowFooter(boolean showFooter) {
		this.showFooter = showFooter;
	}
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// A fresh row is inflated only when there is no recycled view. Its sub-views are looked up
		// once and cached in the holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_account_detail,
					null);
			viewHolder.titleText = convertView.findViewById(R.id.id_title);
			viewHolder.timeText = convertView.findViewById(R.id.id_time);
			viewHolder.moneyText = convertView.findViewById(R.id.id_money);
			viewHolder.leftIcon= convertView.findViewById(R.id.id_tv_state_left);
            viewHolder.rightIcon= convertView.findViewById(R.id.id_tv_state_right);
			viewHolder.noMoreLayout = convertView.findViewById(R.id.no_more_rl);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The footer shows only on the last row: with 5 items, position 4 gives 4 + 1 == 5. The
		// GONE branch is needed so a recycled last-row view does not keep the footer.
		if ((position + 1) == items.size() && showFooter) {
			viewHolder.noMoreLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.noMoreLayout.setVisibility(View.GONE);
		}
		viewHolder.titleText.setText(items.get(position).getTitle());
		viewHolder.timeText.setText(items.get(position).getAddTime());

		String money=items.get(position).getMoney();

		String moneyText;
		// The sign is detected by a "-" anywhere in the money string. For example, "-12.50"
		// becomes "-￥12.50" in grey, while "30" becomes "￥30" in orange.
		if(String.valueOf(items.get(position).getMoney()).contains("-")){
			//账户余额的减少用灰色数字表示，如果是减少就带上负号
			moneyText ="-￥"+money.replace("-","");
			viewHolder.moneyText.setTextColor(context.getResources().getColor(R.color.g222222));
		}else {
			//账户余额的增加用橙色数字表示
			moneyText ="￥"+money;
			viewHolder.moneyText.setTextColor(context.getResources().getColor(R.color.gcea76e));
		}
		viewHolder.moneyText.setText(moneyText);
		// In this mode the right icon is always hidden, and the left icon depends on the entry
		// type and status.
		if(type==1){
			viewHolder.rightIcon.setVisibility(View.GONE);
			String types= items.get(position).getType();
			if(types.equals("1")){
				//类型为1时不显示状态图标
				viewHolder.leftIcon.setVisibility(View.GONE);
			}else if(types.equals("2")){
				//提现时显示状态
				if(items.get(position).getStatus().equals("20")){
					// For status "20" the extras are state "1" with why set to the money. For "10"
					// they are state "0" with why set to the reason, and for "30" state "3" with
					// why set to the reason. Any other status hides the icon.
					viewHolder.leftIcon.setVisibility(View.VISIBLE);
					viewHolder.leftIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.with_success));
					// The listener reads the item at click time through the captured position, so
					// it uses whatever list the adapter holds when tapped.
					viewHolder.leftIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//如果是关联微信就截取微信名称
							String wx= items.get(position).getTitle();
							String wxTitle="";
							if( wx.contains("(") &&  wx.contains(")")){
								// Takes the text between the first "(" and the first ")". For
								// "Withdraw(abc)", indexOf("(") is 8, so substring(9, 12) gives
								// "abc". Without both brackets, wxTitle stays empty.
								wxTitle=wx.substring( wx.indexOf("(")+1, wx.indexOf(")") );
							}
							// The amount extra comes from getApplicationAmount, while the time and
							// wxTitle extras come from the row being shown.
							context.startActivity(new Intent(context, WithdrawalSuccessActivity.class)
									.putExtra("state","1")
									.putExtra("money",String.valueOf(items.get(position).getApplicationAmount()))
									.putExtra("time",items.get(position).getAddTime())
									.putExtra("why",String.valueOf(items.get(position).getMoney()))
									.putExtra("wxTitle",wxTitle));
						}
					});
				}else if(items.get(position).getStatus().equals("10")){
					viewHolder.leftIcon.setVisibility(View.VISIBLE);
					viewHolder.leftIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.with_write));
					viewHolder.leftIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//如果是关联微信就截取微信名称
							String wx= items.get(position).getTitle();
							String wxTitle="";
							if( wx.contains("(") &&  wx.contains(")")){
								wxTitle=wx.substring( wx.indexOf("(")+1, wx.indexOf(")") );
							}
							context.startActivity(new Intent(context, WithdrawalSuccessActivity.class)
									.putExtra("state","0")
									.putExtra("money",String.valueOf(items.get(position).getApplicationAmount()))
									.putExtra("time",items.get(position).getAddTime())
									.putExtra("why",items.get(position).getReason())
									.putExtra("wxTitle",wxTitle));
						}
					});
				}else if(items.get(position).getStatus().equals("30")){
					viewHolder.leftIcon.setVisibility(View.VISIBLE);
					viewHolder.leftIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.with_fail));
					viewHolder.leftIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//如果是关联微信就截取微信名称
							String wx= items.get(position).getTitle();
							String wxTitle="";
							if( wx.contains("(") &&  wx.contains(")")){
								wxTitle=wx.substring( wx.indexOf("(")+1, wx.indexOf(")") );
							}

							context.startActivity(new Intent(context, WithdrawalSuccessActivity.class)
									.putExtra("state","3")
									.putExtra("money",String.valueOf(items.get(position).getApplicationAmount()))
									.putExtra("time",items.get(position).getAddTime())
									.putExtra("why",items.get(position).getReason())
									.putExtra("wxTitle",wxTitle));
						}
					});
				}else{
					viewHolder.leftIcon.setVisibility(View.GONE);
				}
			}
		}else{

			// The grey colour set here replaces the sign colour chosen above, so every amount in
			// this mode shows in g333333 even though the "-" prefix is kept.
			viewHolder.leftIcon.setVisibility(View.GONE);
			viewHolder.moneyText.setTextColor(context.getResources().getColor(R.color.g333333));
			String types= items.get(position).getType();
			// For types other than "2" the right icon is hidden.
			if(types.equals("2")){
				// The icon is made visible first, and the final else branch hides it again when
				// the status is not 20, 10 or 30.
				viewHolder.rightIcon.setVisibility(View.VISIBLE);
				//提现时显示状态
				if(items.get(position).getStatus().equals("20")){
					viewHolder.rightIcon.setVisibility(View.VISIBLE);
					viewHolder.rightIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.with_success));
					// These extras match the left-slot success branch: state "1" with why set to
					// the money.
					viewHolder.rightIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//如果是关联微信就截取微信名称
							String wx= items.get(position).getTitle();
							String wxTitle="";
							if( wx.contains("(") &&  wx.contains(")")){
								wxTitle=wx.substring( wx.indexOf("(")+1, wx.indexOf(")") );
							}
							context.startActivity(new Intent(context, WithdrawalSuccessActivity.class)
									.putExtra("state","1")
									.putExtra("money",String.valueOf(items.get(position).getApplicationAmount()))
									.putExtra("time",items.get(position).getAddTime())
									.putExtra("why",String.valueOf(items.get(position).getMoney()))
									.putExtra("wxTitle",wxTitle));
						}
					});
				}else if(items.get(position).getStatus().equals("10")){
					viewHolder.rightIcon.setVisibility(View.VISIBLE);
					viewHolder.rightIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.with_write));
					viewHolder.rightIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//如果是关联微信就截取微信名称
							String wx= items.get(position).getTitle();
							String wxTitle="";
							if( wx.contains("(") &&  wx.contains(")")){
								wxTitle=wx.substring( wx.indexOf("(")+1, wx.indexOf(")") );
							}
							context.startActivity(new Intent(context, WithdrawalSuccessActivity.class)
									.putExtra("state","0")
									.putExtra("money",String.valueOf(items.get(position).getApplicationAmount()))
									.putExtra("time",items.get(position).getAddTime())
									.putExtra("why",items.get(position).getReason())
									.putExtra("wxTitle",wxTitle));
						}
					});
				}else if(items.get(position).getStatus().equals("30")){
					viewHolder.rightIcon.setVisibility(View.VISIBLE);
					viewHolder.rightIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.with_fail));
					viewHolder.rightIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//如果是关联微信就截取微信名称
							String wx= items.get(position).getTitle();
							String wxTitle="";
							if( wx.contains("(") &&  wx.contains(")")){
								wxTitle=wx.substring( wx.indexOf("(")+1, wx.indexOf(")") );
							}

							context.startActivity(new Intent(context, WithdrawalSuccessActivity.class)
									.putExtra("state","3")
									.putExtra("money",String.valueOf(items.get(position).getApplicationAmount()))
									.putExtra("time",items.get(position).getAddTime())
									.putExtra("why",items.get(position).getReason())
									.putExtra("wxTitle",wxTitle));
						}
					});
				}else{
					viewHolder.rightIcon.setVisibility(View.GONE);
				}
			}else{
				viewHolder.rightIcon.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Caches the six views found once per inflated row, so rebinding avoids repeated findViewById
	 * calls.
	 */
	class ViewHolder {

		TextView titleText;
		TextView timeText;
		TextView moneyText;
		RelativeLayout noMoreLayout;
        ImageView leftIcon;
        ImageView rightIcon;
	}
}
