/*
 * Asks the user whether to download a package again when its finished file is gone or the download
 * needs repeating. The DownloadInfo arrives as a serializable extra, and an optional message
 * replaces the default prompt. Cancelling just finishes. Confirming deletes any file still at the
 * recorded path and passes the info to the DownloadManager singleton to download it again.
 */
package com.obtatec.aora.ebook.gui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.EbookSoftManager;

import java.io.File;

public class ReDownloadDialogActivity extends Activity {
	
	private TextView message = null;
	private Button cancel = null;
	private Button redown = null;
	private DownloadInfo info = null;
	private DownloadManager manager = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTheme(R.style.Theme_Dialog);
		this.setContentView(R.layout.ebook_dialog);
		manager = DownloadManager.shareInstance();
		Intent intent = getIntent();
		// The task to repeat, stored under the key EbookSoftManager uses when starting this
		// screen.
		info = (DownloadInfo) intent.getSerializableExtra(EbookSoftManager.DOWNLOADINFO);
		String msg = intent.getStringExtra("MESSAGE");
		CheckBox cb = (CheckBox) findViewById(R.id.gprs_checkbox);
		cb.setVisibility(View.GONE);

		message = (TextView) findViewById(R.id.message);
		message.setGravity(Gravity.CENTER);
		cancel = (Button)findViewById(R.id.btn_quit);
		redown = (Button)findViewById(R.id.btn_ok);
		// A missing or empty message shows the default "package missing" prompt with yes/no
		// labels. A custom message gets cancel and re-download labels instead.
		if(msg == null || msg.equals("")) {
			msg = "软件包不存在,请重新下载";
			cancel.setText("否");
			redown.setText("是");
		}
		else {
			cancel.setText("取消 ");
			redown.setText("重新下载");
		}
		message.setText(msg);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		redown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stale or partial file at the target path is removed first, so the new download
				// starts from an empty location.
				File file = new File(info.getPath());
				if(file.exists())
					file.delete();
				manager.reDownloadLostedFinishedTask(info);
				finish();
			}
		});	
	}
}
