/*
 * Activity base that handles results of bind requests and hides the soft keyboard when a touch
 * lands outside the focused EditText. Each listed request code selects its own error message. A
 * result other than RESULT_BIND_OK, or an OK result without an Intent, leads to an error dialog.
 * The exception is REQUEST_BIND_NORMAL, which passes false and so shows none. Other request codes
 * go straight to the superclass.
 */
package com.dalvavex.video.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.video.R;
import com.zensato.ui.CommonDialog;

public abstract class BindDialogActivity extends BaseFragmentActivity {

	/**
	 * Each value picks a message in onActivityResult; codes outside this set are not handled here.
	 */
	public static final int REQUEST_BIND_NORMAL = 6950; //一般登录
	public static final int REQUEST_BIND_REDPKG = 6951; //领取红包
	public static final int REQUEST_BIND_COMMENT = 6952; //评论
	public static final int REQUEST_BIND_BARRAGE = 6953; //发弹幕
	public static final int REQUEST_BIND_UPLOAD = 6954; //拍摄
	public static final int RESULT_BIND_OK = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_BIND_NORMAL:
			handleBindResult(resultCode, data, getResources().getString(R.string.bind_error_dialog_content_normal),false);
			break;
		case REQUEST_BIND_REDPKG:
			handleBindResult(resultCode, data, getResources().getString(R.string.bind_error_dialog_content_redpkg), true);
			break;
		case REQUEST_BIND_COMMENT:
			handleBindResult(resultCode, data, getResources().getString(R.string.bind_error_dialog_content_comment), true);
			break;
		case REQUEST_BIND_BARRAGE:
			handleBindResult(resultCode, data, getResources().getString(R.string.bind_error_dialog_content_barrage), true);
			break;
		case REQUEST_BIND_UPLOAD:
			handleBindResult(resultCode, data, getResources().getString(R.string.bind_error_dialog_content_upload), true);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void handleBindResult(int resultCode, Intent data, String dialogContent,boolean showErrorDialog) {
		if (resultCode == RESULT_BIND_OK) {
			handleBindIntent(data, dialogContent, showErrorDialog);
		} else {
			showBindErrorDialog(dialogContent, showErrorDialog);
		}
	}

	/**
	 * An OK result that carries data needs nothing more here.
	 */
	private void handleBindIntent(Intent data, String dialogContent,boolean showErrorDialog) {
		if (data == null) {
			showBindErrorDialog(dialogContent, showErrorDialog);
			return;
		}
	}

	/**
	 * The positive button and the cancel listener have empty handlers; only the negative button
	 * dismisses explicitly. Texts come from the application context, while the dialog is built on
	 * this activity.
	 */
	private void showBindErrorDialog(String content,boolean showErrorDialog) {
		if (!showErrorDialog) return;

		new CommonDialog.CommonDialogBuilder(this).setButtonListener(new CommonDialog.OnButtonClickListener() {
			@Override
			public void onPositiveClick(DialogInterface dialog) {
			}

			@Override
			public void onNegativeClick(DialogInterface dialog) {
				dialog.dismiss();
			}
		}).setTitle(AppContextHolder.getContext().getString(R.string.bind_error_dialog_title))
				.setContent(content)
				.setNegativeText(AppContextHolder.getContext().getString(R.string.cancel))
				.setPositiveText(AppContextHolder.getContext().getString(R.string.bind_error_dialog_ok))
				.setCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				}).create().show();

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only the down event is checked, so a gesture hides the keyboard at most once. The event
		// is always passed on, so the touched view still receives it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (isTouchOutsideEditText(view, event))
				hideKeyboard(view.getWindowToken());
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 判断当前触摸是否在最后正聚焦的 EditText 之外
	 *
	 * @param v     正聚焦的 View
	 * @param event 触摸事件
	 * @return 若当前触摸点在最后正聚焦的 EditText 之外则返回 true, 否则返回 false.
     */
	private boolean isTouchOutsideEditText(View v, MotionEvent event) {
		// Example: an EditText at (10, 100) sized 200 by 50 spans x 10 to 210 and y 100 to 150. A
		// touch at (50, 120) returns false, one at (50, 160) returns true, and points exactly on
		// an edge count as outside.
		if (v != null && v instanceof EditText) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop); // 获取输入框当前的 location 位置

			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();

			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom)
				return false;// 点击的是输入框区域，保留点击EditText的事件
			else
				return true;
		} else
			return false;
	}

	/**
	 * 关闭键盘
	 * @param token 窗口令牌
     */
	private void hideKeyboard(IBinder token) {
		if (token != null) {
			// HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with a forced request.
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
