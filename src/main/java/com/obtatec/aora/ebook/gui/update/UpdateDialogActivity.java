/*
 * Shows an update-available dialog built from plain extras in the launching intent: app name,
 * package, download URL, size, type, description and version name. onCreate reads the extras into
 * fields, then wires the two buttons. Declining just finishes. Accepting logs a record, finishes
 * and hands the stored values to the UpdateManager singleton to start the download.
 */
package com.obtatec.aora.ebook.gui.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.control.UpdateManager;

public class UpdateDialogActivity extends Activity {

	public static final String KEY_APP_NAME = "appName";

	public static final String KEY_PACKAGE_NAME = "pkgName";

	public static final String KEY_URL = "apkurl";

	public static final String KEY_SIZE = "size";
	
	public static final String KEY_TYPE = "itype";

	UpdateManager um;

	Button btnQuit;
	Button btnOk;

	/**
	 * These defaults are overwritten by getStringExtra, which yields null when an extra is
	 * missing.
	 */
	String appName = "";

	String pkgName = "";

	String url = "";

	long size = 0;
	
	int type = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Applied after the window feature request and before setContentView, so the dialog theme
		// governs the inflated layout.
		this.setTheme(R.style.Theme_Dialog);
		this.setContentView(R.layout.ebook_dialog);

		um = UpdateManager.getInstance();

		Intent fromIntent = this.getIntent();
		appName = fromIntent.getStringExtra(KEY_APP_NAME);
		pkgName = fromIntent.getStringExtra(KEY_PACKAGE_NAME);
		url = fromIntent.getStringExtra(KEY_URL);
		size = fromIntent.getLongExtra(KEY_SIZE, 0);
		// A missing type extra defaults to 48.
		type = fromIntent.getIntExtra(KEY_TYPE, 48);

		CheckBox cb = (CheckBox) findViewById(R.id.gprs_checkbox);
		// The shared dialog layout has a checkbox this screen does not use, so it is hidden.
		cb.setVisibility(View.GONE);

		btnQuit = (Button) this.findViewById(R.id.btn_quit);
		btnQuit.setText(R.string.not_update_now);
		btnQuit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnOk = (Button) this.findViewById(R.id.btn_ok);
		btnOk.setText(R.string.update_now);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Always logs "60-1", regardless of the type value.
				DataCollectManager.addRecord("60-1");
				finish();
				um.startDownload(appName, pkgName, url, size,type);
			}
		});

		btnQuit.setVisibility(View.VISIBLE);
		btnOk.setVisibility(View.VISIBLE);

		TextView message = (TextView) this.findViewById(R.id.message);
		// The description and version name are read under the literal keys "desc" and "vn", not
		// the public key constants.
		message.setText(fromIntent.getStringExtra("desc"));
		
		TextView titleTv = (TextView)this.findViewById(R.id.dialog_title);
		titleTv.setText(String.format(getString(R.string.found_new_version),appName,fromIntent.getStringExtra("vn")));
	}
}
