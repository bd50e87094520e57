/*
 * Lists search history strings, one row per entry, and reuses inflated rows through a ViewHolder
 * kept as the row tag. The list reference is held as given.
 */
package com.obtatec.aora.ebook.gui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtatec.aora.ebook.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

	private List<String> hisArrays;
	private Context context;

	public SearchHistoryAdapter(List<String> hisArrays, Context context) {
		super();
		this.hisArrays = hisArrays;
		this.context = context;
	}

	public List<String> getHisArrays() {
		return hisArrays;
	}

	/**
	 * Replaces the list reference; call notifyDataSetChanged afterwards so the view redraws.
	 */
	public void setHisArrays(List<String> hisArrays) {
		this.hisArrays = hisArrays;
	}

	@Override
	public int getCount() {
		return hisArrays.size();
	}

	@Override
	public Object getItem(int position) {
		return hisArrays.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row only when no recycled view is given; recycled rows already carry their
		// ViewHolder.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.search_history, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.result.setTextSize(14f);
		holder.result.setText(hisArrays.get(position));
		return convertView;
	}

	static class ViewHolder {
		public TextView result;
		public ViewHolder(View baseView) {
			result = (TextView) baseView.findViewById(R.id.searchResult);
		}
	}

}
