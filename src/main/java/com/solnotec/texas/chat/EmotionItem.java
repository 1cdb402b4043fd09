/*
 * Backs the face grid. getCount returns whatever setCount last gave, 0 until then. Each cell is an
 * ImageView whose bitmap is decoded from the numbered PNG asset for its position.
 */
package com.solnotec.texas.chat;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;

public class EmotionItem extends BaseAdapter {
	private int length = 0;

	private Context mContext;
	@Override
	public int getCount() {
		return length;
	}
	/**
	 * count must not exceed the number of faces in res/img/chat/face.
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

	public EmotionItem(Context con){
		mContext = con;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cell position 0 shows face 1.png, matching the "[emo-N]" tag the grid sends.
		ImageView face = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
		try {
			face.setImageBitmap(BitmapFactory.decodeStream(mContext.getAssets().open("res/img/chat/face/"+(position+1)+".png")));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return face;
	}
}
