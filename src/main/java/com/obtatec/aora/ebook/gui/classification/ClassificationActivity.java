/*
 * Shows the category tab. Categories are fetched through ClassificationNet, each row shows an icon
 * and a name, and tapping a row opens the category detail screen with that category and the source
 * action. BaseTabFragment drives the flow: loadData and tryAgain start a load, initData fetches
 * and decides success, and refreshView either attaches the adapter or shows the error view.
 * setDataAgain redraws from the list already fetched without a new request. The visit is recorded
 * in DataCollectManager when the view is built.
 */
package com.obtatec.aora.ebook.gui.classification;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.control.ImageLoaderManager;
import com.obtatec.aora.ebook.gui.main.BaseTabFragment;
import com.obtatec.aora.ebook.module.ClassificationInfo;
import com.obtatec.aora.ebook.net.ClassificationNet;

import java.util.ArrayList;

/**
 * 分类页（主界面第四个tab）：显示分类图标和名称，点击进入分类详情
 */
public class ClassificationActivity extends BaseTabFragment {
	private ListView listView;
	private ArrayList<ClassificationInfo> classInfos;// 分类列表
	private ClassificationAdapter adapter;
	/**
	 * Sent to the detail screen with each click as the DataCollectManager action.
	 */
	private String action = DataCollectManager.ACTION_CATEGORY_BOOK;// 来源行为

	@Override
	protected void loadData() {
		doLoadData();
	}

	@Override
	protected void initView(RelativeLayout viewGroup) {
		DataCollectManager.addRecord(action);
		setCenterView(R.layout.classification_main);
		listView = (ListView) viewGroup.findViewById(R.id.listview);
		// Created here but set on the list only after a successful load, so getCount never runs
		// while classInfos is null or empty.
		adapter = new ClassificationAdapter();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ClassificationDetailActivity.class);
				// ClassificationInfo is Serializable, so the tapped item travels as an extra.
				// position indexes classInfos directly because no header views are added here.
				intent.putExtra(ClassificationDetailActivity.KEY_CLASSIFICATION_INFO, classInfos.get(position));
				intent.putExtra(DataCollectManager.DATACOLLECT_ACTION, action);
				startActivity(intent);
			}
		});
	}

	@Override
	protected boolean initData(Integer... params) {
		// null为请求失败，空列表也当作失败
		classInfos = ClassificationNet.getClassificationList();
		return classInfos != null && classInfos.size() != 0;
	}

	@Override
	protected void refreshView(boolean result, Integer... params) {
		if (result) {
			listView.setAdapter(adapter);
		} else {
			showErrorView();
		}
	}

	@Override
	protected void tryAgain() {
		doLoadData();
	}

	@Override
	protected void setDataAgain() {
		// Applies the same success test as initData to the cached list, with no params, so no
		// network request is made.
		refreshView(classInfos != null && classInfos.size() != 0);
	}

	private class ClassificationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return classInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return classInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then reused. Icon and text are reset on every call, so a
			// recycled row never shows a previous category.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.class_main_list_item_1, null);
			}
			ClassificationInfo info = classInfos.get(position);
			ImageView icon = (ImageView) convertView.findViewById(R.id.image);
			ImageLoaderManager imageLoaderManager = ImageLoaderManager.getInstance();
			// Loaded through the shared loader, with the book placeholder shown while loading or
			// on failure.
			imageLoaderManager.displayImage(info.iconUrl, icon, imageLoaderManager.getImageLoaderOptions());
			((TextView) convertView.findViewById(R.id.tv)).setText(info.name);
			return convertView;
		}
	}
}
