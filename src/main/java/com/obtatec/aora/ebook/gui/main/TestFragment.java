/*
 * A placeholder tab whose initView creates a button labelled with the constructor string. Its
 * initData blocks for two seconds and always reports success, so refreshView relabels the button
 * with a random number from 0 to 99; the error view is reached only when initSuccess is false.
 */
package com.obtatec.aora.ebook.gui.main;

import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.Random;

public class TestFragment extends BaseTabFragment{
	
	public TestFragment(String tString){
		this.tString = tString;
	}
	
	String tString;
	Button button;

	@Override
	protected void loadData() {
		doLoadData();
	}

	@Override
	protected boolean initData(Integer... loadStage) {
		try {
			// The sleep stands in for real loading time. An interrupt only prints the stack trace
			// and still returns true.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	protected void refreshView(boolean initSuccess, Integer... loadStage) {
		if(initSuccess){
			button.setText(new Random().nextInt(100)+"");
		}else{
			showErrorView();
		}
	}

	@Override
	protected void setDataAgain() {
		
	}
	
	@Override
	protected void initView(RelativeLayout viewGroup) {
		// The button is created here, so refreshView relies on initView having run first.
		button = new Button(getActivity());
		button.setText(tString);
		setCenterView(button);
	}

}
