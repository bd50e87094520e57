/*
 * Shows a dialog-styled screen reporting a network error. One button just closes it; the other
 * opens the system wireless settings and then closes it.
 */
package com.obtatec.aora.ebook.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obtatec.aora.ebook.R;

/**
 * 无网络提示对话框：设置网络 / 取消
 */
public class NetErrorDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTheme(R.style.Theme_Dialog);
		this.setContentView(R.layout.ebook_dialog);
		// The shared dialog layout has a checkbox that this message does not use, so it is hidden.
		findViewById(R.id.gprs_checkbox).setVisibility(View.GONE);
		((TextView) findViewById(R.id.dialog_title)).setText("网络错误");
		((TextView) findViewById(R.id.message)).setText(R.string.network_error);
		Button cancel = (Button) findViewById(R.id.btn_quit);
		cancel.setText("取消");
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button settings = (Button) findViewById(R.id.btn_ok);
		settings.setText("设置网络");
		settings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				// Finishing after the launch removes the dialog, so it is not waiting when the
				// user returns from settings.
				finish();
			}
		});
	}
}
