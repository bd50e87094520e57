/*
 * Tab fragments defer their first data load until the base fragment's onCreate has run, rechecking
 * every 300 ms on a lazily created main-thread handler.
 */
package com.obtatec.aora.ebook.gui.main;

import android.os.Handler;

import com.zenvotra.base.util.DLog;

public abstract class BaseTabFragment extends EbookBaseFragment{
	protected Handler handler;

	protected  void startLoadData(){
		if(isOnCreateFinish){
			loadData();
		}else{
			DLog.e("test1", "延迟加载");
			if(handler == null)
				handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startLoadData();
				}
			}, 300);
		}
	}

	protected abstract void loadData();

}
