/*
 * ArrayAdapter that renders StringItemBean rows as text items with a divider line, optionally
 * coloring each row. getView recycles row views through a ViewHolder tag and sets the item text.
 * It applies the per-position color resource when the color constructor was used, and hides the
 * divider only on row 1.
 */
package com.obmemex.mobile.hktsmartline.CustomDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmemex.mobile.hktsmartline.R;

import java.util.List;

public class IosAdapter extends ArrayAdapter<StringItemBean>{
	
	private int mResourceId;
	private boolean mIsHaveColor;
	private List<Integer> mColorsList;
	private Context mContext;
	
	public IosAdapter(Context context, int textViewResourceId,
			List<StringItemBean> objects) {
		super(context, textViewResourceId, objects);
		this.mResourceId = textViewResourceId;
		this.mContext = context;
	}

	/**
	 * Enables coloring: colorsList holds color resource ids indexed by row position, so it needs
	 * at least as many entries as there are items.
	 */
	public IosAdapter(Context context, int textViewResourceId,
			List<StringItemBean> objects, List<Integer> colorsList) {
		super(context, textViewResourceId, objects);
		this.mResourceId = textViewResourceId;
		this.mColorsList = colorsList;
		this.mContext = context;
		this.mIsHaveColor = true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StringItemBean item = getItem(position);
		View view; 
		ViewHolder viewHolder;
		if(convertView == null) {
			// The row layout must contain views with ids item and ios_line, or findViewById leaves
			// the holder fields null.
			view = LayoutInflater.from(getContext()).inflate(mResourceId, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.item = (TextView) view.findViewById(R.id.item); 
			viewHolder.line = view.findViewById(R.id.ios_line);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		if (mIsHaveColor) {
			viewHolder.item.setText(item.getItemStr());
			// getColor takes a resource id; a list shorter than the items throws
			// IndexOutOfBoundsException for the later rows.
			viewHolder.item.setTextColor(mContext.getResources()
					.getColor(mColorsList.get(position)));
		} else {
			viewHolder.item.setText(item.getItemStr());
		}
		// The condition reduces to position == 1, so row 1 hides its divider while rows 0, 2, 3
		// and on show it. The else branch is needed because recycled views keep their old
		// visibility.
		if(position != 0 && position == 1) {
			viewHolder.line.setVisibility(View.GONE);
		} else {
			viewHolder.line.setVisibility(View.VISIBLE);
		}
			return view;
	}
	
	private class ViewHolder {
		TextView item;
		View line;
	}

}
