/*
 * Feeds an expandable list with one group row per account and one plain text child row per entry
 * in the inner list at the same index of children, so accounts and children are read in parallel.
 * When showCurrent is set, the first account is drawn as the current one. Tapping a group's state
 * label reports that account's name and the adapter's account type to the OnAccountClickListener.
 * Tapping a child row shows a toast built by AccountClickListener.
 */
package com.sellalia.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import base.app.ui.common.theme.ThemeManager;
import base.lib.core.util.text.StringUtils;
import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.Account;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.Logger;

import java.util.List;

public class AccountExpandableAdapter extends BaseExpandableListAdapter {

	private int groupPos;
	private int childPos;
	private Context context;
	private int textColor;//字体颜色
	private boolean showCurrent;
	/**
	 * Replaced with a new instance on every createChildView call, so each child row gets its own
	 * 50dp-high parameters.
	 */
	AbsListView.LayoutParams layoutParams;
	private int accountType;
	private List<Account> accounts;
	private List<List<String>> children;// 股东账号
	private OnAccountClickListener listener;

	public AccountExpandableAdapter(Context context, List<Account> accounts,
									List<List<String>> children,boolean showCurrent,int account_type,OnAccountClickListener listener) {
		this.context = context;
		this.accounts = accounts;
		this.children = children;
		this.showCurrent = showCurrent;
		this.accountType = account_type;
		// The theme colour is read once here and reused for every non-current group title drawn
		// later.
		this.textColor = ThemeManager.getInstance().getColor(R.color.ql_text_main);
		this.listener = listener;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions; because hasStableIds returns false, the list does not rely on
		// them across data changes.
		return childPosition;
	}

	/**
	 * groupPos and childPos hold the most recently built child, not the tapped one.
	 * AccountClickListener copies groupPos and childPos when it is created.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		groupPos  = groupPosition;
		childPos= childPosition;
		// A new TextView is built on every call; convertView is not reused.
		return createChildView(children.get(groupPosition).get(childPosition));
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Yields 0 when the children list is null, empty or holds null for this group, so such a
		// group expands to nothing.
		if(children == null || children.size() == 0 || children.get(groupPosition) == null) {
			return 0;
		}
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return accounts.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// A null account list gives no groups.
		return accounts == null ? 0 : accounts.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		// A fresh group layout is inflated on every call instead of reusing convertView, so the
		// icon, colour and state text set below always start from the layout defaults.
		View groupView = LayoutInflater.from(context).inflate(R.layout.ql_item_elv_group, null);
		TextView tvUser = (TextView) groupView.findViewById(R.id.tv_user);
		TextView tvState = (TextView) groupView.findViewById(R.id.tv_state);
		// With showCurrent, position 0 counts as the current account: it gets the selected icon,
		// red text and the state label, while every other group gets the normal icon, theme text
		// colour and an empty label. Without it, only the icon is set.
		if(showCurrent) {
			tvUser.setCompoundDrawablesWithIntrinsicBounds(groupPosition == 0 ? R.mipmap.account_select : R.mipmap.account_normal, 0, 0, 0);
			tvUser.setTextColor(groupPosition == 0 ? Color.RED : textColor);
			tvState.setText(groupPosition == 0 ? "当前账号" : "");
		}else {
			tvUser.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.account_normal, 0, 0, 0);
		}
		tvUser.setText(StringUtils.formatAccountName(accounts.get(groupPosition).accName));

		// The listener sits on the state label only, not on the whole group row, and it captures
		// the final groupPosition so it reports the account it was built for.
		tvState.setOnClickListener(v -> {
			if (listener != null){
				listener.onAccountClick(accounts.get(groupPosition).accName,accountType);
			}
		});
		return groupView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list treat children as selectable; each child TextView also
		// carries its own click listener.
		return true;
	}

	/**
	 * The toast pairs the child name captured at creation with the account of the group captured
	 * at creation.
	 */
	private class AccountClickListener implements View.OnClickListener {

		String name = "";
		int group = groupPos;
		int child = childPos;

		public AccountClickListener(String pName) {
			name = pName;
		}

		@Override
		public void onClick(View v) {
			// The account name is looked up at click time from the captured group index, so it
			// reflects the accounts list as it stands at that moment.
			String account = accounts.get(group).accName;

			Logger.logError("股东账号", name + ":" + group +"//"+ child + "账户:" + account);
			Toast.makeText(context, "股东账号:" + name + "账户:" + account, Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("ResourceAsColor")
	public TextView createChildView(String pName) {
		// Width fills the list and height is 50dp converted to pixels for this context's density.
		layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) DensityUtils.dip2px(context, 50.0F));
		TextView tv = new TextView(context);
		tv.setLayoutParams(layoutParams);
		// Center vertically.
		tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// Style the text.
		tv.setTextColor(ThemeManager.getInstance().getColor(R.color.bg_gray));
		// Set the text starting position.
		tv.setPadding((int) DensityUtils.dip2px(context, 40.0F), 0, 0, 0);
		tv.setText(pName);
		// add onclick event
		tv.setOnClickListener(new AccountClickListener(pName));
		return tv;
	}

	/**
	 * Receives the tapped group's accName together with the accountType passed to the constructor.
	 */
	public interface OnAccountClickListener{
		void onAccountClick(String accountName, int accountType);
	}
}
