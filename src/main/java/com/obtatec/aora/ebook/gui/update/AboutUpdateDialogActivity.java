/*
 * Shows a bottom-sheet style dialog for the result of an update check, with the layout chosen by
 * the state passed in the launching intent. onCreate reads the state and the optional UpdateInfo,
 * binds the views, then doResult fills the text and button actions for network error, update
 * available or already up to date. The content panel slides up when the window attaches and slides
 * down before finishing. Every dismiss path (outside tap, back key, buttons) goes through close,
 * which runs the exit animation and finishes after the same duration.
 */
package com.obtatec.aora.ebook.gui.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.obtatec.aora.ebook.R;
import com.obtatec.aora.ebook.control.DataCollectManager;
import com.obtatec.aora.ebook.control.UpdateManager;
import com.obtatec.aora.ebook.module.UpdateInfo;

public class AboutUpdateDialogActivity extends Activity{
	public static final String KEY_UPDATE_RESULT = "update_result";

	public static final String KEY_UPDATE_STATE = "update_state";

	public static final int UPDATE_STATE_NET_ERRO = 1;

	public static final int UPDATE_STATE_NO = 2;

	public static final int UPDATE_STATE_YES = 3;

	/**
	 * Used when the intent carries no state extra, so the dialog falls back to the up-to-date
	 * message.
	 */
	private int updateState = UPDATE_STATE_NO;

	/**
	 * Stays null unless the intent has the result extra; only the update-available branch reads
	 * it.
	 */
	UpdateInfo result;

	Button btnLeft;

	Button btnRight;

	TextView message;

	TextView title;


	/**
	 * Duration in milliseconds shared by both animations and by the delay before finish, so the
	 * activity ends just as the slide-out completes.
	 */
	long animatTime = 300 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ebook_about_update_dialog);
		Intent fromeIntent = getIntent();
		updateState = fromeIntent.getIntExtra(KEY_UPDATE_STATE, UPDATE_STATE_NO);
		if(fromeIntent.hasExtra(KEY_UPDATE_RESULT)){
			result = (UpdateInfo) fromeIntent.getSerializableExtra(KEY_UPDATE_RESULT);
		}
		// Tapping the area outside the dialog panel dismisses it with the same animation as the
		// buttons.
		findViewById(R.id.blank_space).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close(null);
			}
		});
		btnLeft = (Button) findViewById(R.id.btn_quit);
		btnRight = (Button) findViewById(R.id.btn_ok);
		message = (TextView) this.findViewById(R.id.message);
		title = (TextView) this.findViewById(R.id.dialog_title);
		// Must run after the four views are looked up, because each branch writes to those fields.
		doResult();
	}

	private void doResult() {
		// Any state other than the three constants leaves the layout's default texts and no button
		// listeners.
		switch (updateState) {
		case UPDATE_STATE_NET_ERRO:
			message.setText(R.string.network_error);
			btnLeft.setText("取消");
			btnLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					close(null);
				}
			});
			btnRight.setText("设置网络");
			btnRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Settings.ACTION_SETTINGS));
					close(null);
				}
			});
			break;

		case UPDATE_STATE_YES:
			btnLeft.setText(R.string.not_update_now);
			btnLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					close(null);
				}
			});
			btnRight.setText(R.string.update_now);
			// Starts the upload, closes the dialog, logs which update type was accepted, then
			// queues the download of the new package.
			btnRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DataCollectManager.startUpload();
					close(null);
					// Type 48 logs record "60-1"; any other type logs "60-2".
					if(result.iType == 48){
						DataCollectManager.addRecord("60-1");
					}else{
						DataCollectManager.addRecord("60-2");
					}
					// The download is always queued with type 48, whatever iType the result
					// carries.
					UpdateManager.getInstance()
							.startDownload(result.appName,
									result.packageName, result.url,
									result.size, 48);
				}
			});
			// This branch needs a non-null result, since its description and version fill the
			// message and title here.
			message.setText(result.desc);
			title.setText(String.format(getString(R.string.found_new_version), result.appName,result.versionName));
			break;

		case UPDATE_STATE_NO:
			title.setText("更新提示");
			message.setText("已经是最新版本!!");
			// Only one button is shown here, so the left button acts as the single confirm action.
			btnRight.setVisibility(View.GONE);
			btnLeft.setText("确定");
			btnLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					close(null);
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		open();
	}

	@Override
	public void onBackPressed() {
		// The back key gets the animated exit instead of finishing at once.
		close(null);
	}

	private void open(){
		final View view = this.findViewById(R.id.dialog_content);
		// Moves the panel from one full height of itself below its place up to its resting
		// position.
		Animation a =   new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,
				0.0f,Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f);
		a.setDuration(animatTime);
		a.setInterpolator(this, android.R.anim.decelerate_interpolator);
		view.startAnimation(a);
	}
	Runnable finishRunnable = null;

	private void close(View v){
		final View view = this.findViewById(R.id.dialog_content);
		// A pending finishRunnable means an exit is already running, so repeated taps do not
		// restart the animation or finish twice.
		if(finishRunnable == null){
			view.clearAnimation();
			Animation a =   new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,
					0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f);
			a.setDuration(animatTime);
			a.setInterpolator(this, android.R.anim.decelerate_interpolator);
			// Keeps the panel at its off-screen end position until finish, so it does not jump
			// back into view during the delay.
			a.setFillAfter(true);
			view.startAnimation(a);
			finishRunnable = new Runnable() {
				@Override
				public void run() {
					view.removeCallbacks(finishRunnable);
					finishRunnable = null;
					finish();
				}
			};
			view.postDelayed(finishRunnable, animatTime);
		}
	}

}
