/*
 * Binds team members to contact rows. Each inflated row's views are found once and kept in a
 * ViewHolder tag, so rebinding a recycled row only sets text. The initial comes from
 * PingYinUtil.converterToFirstSpell applied to the name.
 */
package com.talderia.tw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talderia.tw.R;
import com.talderia.tw.bean.UserInfo;
import com.talderia.tw.utils.PingYinUtil;

import java.util.List;

/**
 * Team contacts: the first letter of the name's pinyin, the name and the cell phone.
 */
public class ContactAdapter extends BaseAdapter {

	private Context context;
	private List<UserInfo> list;

	public ContactAdapter(Context context, List<UserInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
			holder = new ViewHolder();
			holder.firstName = (TextView) convertView.findViewById(R.id.first_name);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserInfo userInfo = list.get(position);
		// A null or empty name skips the conversion and gives an empty spell, which the next line
		// turns into a blank initial.
		String spell = TextUtils.isEmpty(userInfo.getName()) ? "" : PingYinUtil.converterToFirstSpell(userInfo.getName());
		// Only the spelling's first character is shown, upper-cased; for example, a spell of "zs"
		// shows "Z".
		holder.firstName.setText(TextUtils.isEmpty(spell) ? "" : spell.substring(0, 1).toUpperCase());
		holder.name.setText(userInfo.getName());
		holder.phone.setText(userInfo.getCell_phone());
		return convertView;
	}

	/**
	 * Holds the three text views of one row and is stored as that row's tag.
	 */
	static class ViewHolder {
		TextView firstName;
		TextView name;
		TextView phone;
	}
}
