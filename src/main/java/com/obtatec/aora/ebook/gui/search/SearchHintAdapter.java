/*
 * Backs the search box's suggestion drop-down. It keeps the full hint list and a filtered list,
 * displays the filtered one, and replaces it each time the Filter runs. Matching is a
 * case-insensitive substring test over the full list, so each query starts from all hints rather
 * than from the previous result.
 */
package com.obtatec.aora.ebook.gui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obtatec.aora.ebook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索提示词适配器，过滤出包含输入内容的提示词
 */
public class SearchHintAdapter extends BaseAdapter implements Filterable {

	private Context context;
	/** 全部提示词 */
	private List<String> hintWords;
	/** 过滤后显示的提示词 */
	private List<String> showWords;
	private Filter filter;

	public SearchHintAdapter(Context context, List<String> hintWords) {
		this.context = context;
		this.hintWords = hintWords;
		// Until the first filter pass, both fields point at the same list, so every hint is shown.
		this.showWords = hintWords;
	}

	@Override
	public int getCount() {
		return showWords.size();
	}

	@Override
	public String getItem(int position) {
		return showWords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.search_hint, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.searchHintText);
		text.setText(showWords.get(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Created once and reused, so repeated getFilter calls share one Filter.
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<String> words = new ArrayList<String>();
					// A null constraint becomes "", which every word contains, so clearing the
					// input brings back all hints. For example, the key "ja" matches both "Java"
					// and "Ninja".
					String key = constraint == null ? "" : constraint.toString().toLowerCase();
					for (String word : hintWords) {
						if (word.toLowerCase().contains(key)) {
							words.add(word);
						}
					}
					FilterResults results = new FilterResults();
					results.values = words;
					results.count = words.size();
					return results;
				}

				// Under Android's Filter contract this runs on the UI thread after
				// performFiltering finishes on a worker thread, so swapping showWords and
				// notifying here is the one place the shown list changes.
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					showWords = (List<String>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
