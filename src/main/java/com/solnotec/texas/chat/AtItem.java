/*
 * Lists strings as rows, each inflated from chat_at_item, with the string shown in its at_name
 * text view. The row count starts at the list's size but is held apart from the list, and recycled
 * rows keep their text view in a tag holder.
 */
package com.solnotec.texas.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnotec.texas.R;

import java.util.List;

public class AtItem extends BaseAdapter {
	private int length = 0;
	private List<String> list;
	
	private Context mContext;
	@Override
	public int getCount() {
		return length;
	}
	/**
	 * Changes only the reported row count, not the list; it must stay at or below list.size(),
	 * since getView calls list.get(position).
	 */
	public void setCount(int count){
		length = count;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public AtItem(Context con,List<String> atList){
		mContext = con;
		list = atList;
		length = list.size();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated and tagged with a holder; recycled rows reuse theirs without
		// another findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_at_item,null);
			ItemViewCache cache = new ItemViewCache();
			cache.atName = (TextView) convertView.findViewById(R.id.at_name);
			convertView.setTag(cache);
		}
		ItemViewCache cache = (ItemViewCache) convertView.getTag();
		cache.atName.setText(list.get(position));
		return convertView;
	}
	
	private class ItemViewCache{
		public TextView atName;
	}
}
