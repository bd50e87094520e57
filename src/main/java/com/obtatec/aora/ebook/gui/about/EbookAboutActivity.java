/*
 * Shows the About screen: the installed version name, a button that opens the dialer with a fixed
 * service number, and a button that starts an update check. The update button shows a spinning
 * indicator and passes UpdateManager the shared handler with two message ids. When messages with
 * those ids arrive, the handler shows or hides the indicator and locks or unlocks the button. The
 * system back key cancels any update task UpdateManager holds.
 */
package com.obtatec.aora.ebook.gui.about;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvotra.base.datacollect.DataCollectUtil;
import com.zenvotra.base.util.DLog;
import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.UpdateManager;
import com.obtatec.aora.ebook.view.EbookTitleView;

public class EbookAboutActivity extends Activity {
	private EbookTitleView titleBarView = null;
	private static final String TAG = "MarketAboutActivity";
	private static final String SERVICE_TELEPHONE = "4001234567";
	private ImageView about_tel;
	private TextView about_version;
	private String app_version = "";
	private ImageView update_true;
	private ImageView update_btn;
	/**
	 * Message ids passed to checkUpdate; the handler below switches on exactly these two values.
	 */
	private final int MSG_UPDATING = 1;
	private final int MSG_FINISH = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about);

		titleBarView = (EbookTitleView) findViewById(R.id.aboutEbooktitleview);
		titleBarView.setTitle("关于");
		titleBarView.hideSearchView();
		titleBarView.setBackViewVisibility();
		about_tel = (ImageView) findViewById(R.id.about_tel);
		about_tel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialServiceTel(SERVICE_TELEPHONE);
			}
		});
		about_tel.requestFocus();
		// Must run before the label is filled, because it sets app_version; if the package lookup
		// throws, the field stays empty and the label reads just "V".
		getAppVersion(EbookAboutActivity.this);
		about_version = (TextView) findViewById(R.id.about_version);
		about_version.setText("V" + app_version);

		update_true = (ImageView) findViewById(R.id.about_checkuodate_true);
		update_btn = (ImageView) findViewById(R.id.about_checkuodate);
		update_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner is shown at once, before checkUpdate is called, while locking the
				// button is left to the MSG_UPDATING message.
				update_true.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(getBaseContext(),
						R.anim.progressbar_animate);
				update_true.startAnimation(anim);
				UpdateManager.getInstance().checkUpdate(EbookAboutActivity.this,
						getPackageName(),getString(R.string.app_name),
						DataCollectUtil.getVersionCode(), false,handler,MSG_UPDATING,MSG_FINISH);
			}
		});

		ImageView backBtn = (ImageView) findViewById(R.id.title_back_img);
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Created together with the activity on the main thread, so this no-argument Handler processes
	 * its messages on the UI thread, where the views may be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATING:
				update_true.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(getBaseContext(),
						R.anim.progressbar_animate);
				update_true.startAnimation(anim);
				update_btn.setClickable(false); 
				break;
			case MSG_FINISH:
				update_true.setVisibility(View.GONE);
				update_true.clearAnimation();
				update_btn.setClickable(true);
				break;
		    default:
			    break;
			}
		};
	};

	/**
	 * 呼叫服务热线电话
	 * 
	 * @param servicetel
	 *            客户服务电话
	 */
	private void dialServiceTel(String servicetel) {
		Intent intent = null;
		// A null or empty number only shows a toast; otherwise, for example, "123" becomes the URI
		// "tel:123", and ACTION_DIAL opens the dialer with it filled in without placing the call.
		if (servicetel != null && !servicetel.equals("")) {
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ servicetel));
			startActivity(intent);
		} else {
			Toast.makeText(this, "号码为空，无法拨号！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取版本名
	 */
	private void getAppVersion(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			app_version = info.versionName;
		} catch (Exception e) {
			DLog.e(TAG, "getAppVersion()#Exception=", e);
		}
	}

	@Override
	public void onBackPressed() {
		if (UpdateManager.getInstance().task != null) {
			UpdateManager.getInstance().task.cancel(true);
		}
		super.onBackPressed();
	}
}
