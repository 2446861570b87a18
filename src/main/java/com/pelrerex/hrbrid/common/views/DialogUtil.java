/*
 * Builds the app's modal two-button dialogs on top of CommonDialog. showLiuLiangDialogIfNeed
 * checks the network type. Only on mobile data does it ask through showSaveAndNetDialog whether to
 * continue, and it reports the choice to a LiuliangOperation; on other networks it confirms at
 * once. showSaveAndNetDialog and showLicenseDialog both create a non-cancelable, centered dialog
 * and fill its layout inside a CommonDialog.Method callback, where each button first notifies the
 * listener and then dismisses the dialog.
 */
package com.pelrerex.hrbrid.common.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelrerex.hrbrid.R;
import com.pelrerex.hrbrid.constant.NetworkState;
import com.pelrerex.hrbrid.util.NetUtils;

public class DialogUtil {

	public static void showLiuLiangDialogIfNeed(Context context, final LiuliangOperation operation) {// 判断是否继续操作
		int netState = NetUtils.getNetworkState(context);
		// Only MOBILE_DATA prompts. Any other state from NetUtils, including no connection, goes
		// straight to onConfirm.
		if (netState == NetworkState.MOBILE_DATA) {
			showLiuliangDialog(context, operation);
		} else {
			if (operation != null) {
				operation.onConfirm();
			}
		}
	}

	private static void showLiuliangDialog(Context context, final LiuliangOperation operation) {
		// The left button carries the continue text and the right button the give-up text, so the
		// listener maps left to onConfirm and right to onCancel.
		showSaveAndNetDialog(context, context.getString(R.string.download_music_no_wifi), context.getString(R.string.dowload_music_continue),
				context.getString(R.string.give_up), new AlertDialogListener() {

					@Override
					public void leftButton(CommonDialog dialog) {
						super.leftButton(dialog);
						dialog.dismiss();

						if (operation != null) {
							operation.onConfirm();
						}

					}

					@Override
					public void rightButton(CommonDialog dialog) {
						// super.rightButton calls this listener's own onConfirm, which is empty
						// here, so only operation.onCancel has an effect.
						super.rightButton(dialog);
						dialog.dismiss();

						if (operation != null) {
							operation.onCancel();
						}
					}

					@Override
					public void onConfirm() {
					}

				});
	}

	public static void showSaveAndNetDialog(Context context, String msg, String leftBt, String rightBt, final AlertDialogListener listener) {
		final CommonDialog commonDialog = new CommonDialog(context, R.style.DateDialog, R.layout.dailog_save_and_net, 0.8f);
		if (commonDialog != null && commonDialog.isShowing()) {
			commonDialog.dismiss();
		}
		// Back presses and outside touches cannot close the dialog, so it ends only through one of
		// the two buttons.
		commonDialog.setCancelable(false);
		commonDialog.setCanceledOnTouchOutside(false);
		Window window = commonDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.unified_dialog_style);

		commonDialog.setMethod(new CommonDialog.Method() {

			@Override
			public void setView(final CommonDialog dialog, View view) {

				TextView tv = (TextView) view.findViewById(R.id.tv_msg);
				Button leftButton = (Button) view.findViewById(R.id.bt_left);
				Button rightButton = (Button) view.findViewById(R.id.bt_right);

				// msg, leftBt and rightBt are captured from the enclosing call, so the texts are
				// fixed when the dialog is built.
				tv.setText(msg);
				leftButton.setText(leftBt);
				rightButton.setText(rightBt);

				leftButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener runs before this dismiss, and a null listener just closes
						// the dialog.
						if (listener != null) {
							listener.leftButton(dialog);
						}

						dialog.dismiss();
					}
				});

				rightButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (listener != null) {
							listener.rightButton(dialog);
						}

						dialog.dismiss();
					}
				});

			}
		});

		if (commonDialog != null) {
			if (!commonDialog.isShowing()) {
				commonDialog.show();
			} else {
				// 对话框已经弹出
				commonDialog.dismiss();
			}
		}
	}

	/**
	 * Base for showSaveAndNetDialog listeners. The right button maps to onConfirm, and the left
	 * button does nothing unless overridden.
	 */
	public static abstract class AlertDialogListener implements UnifiedButtonListender {
		@Override
		public void rightButton(CommonDialog dialog) {
			onConfirm();
		}

		@Override
		public void leftButton(CommonDialog dialog) {

		}

		public abstract void onConfirm();
	}

	/**
	 * Base for showLicenseDialog listeners. Both buttons do nothing by default, and subclasses
	 * must supply onCheckLicense, which runs when the license text is tapped.
	 */
	public static abstract class AlertLicenseDialogListener implements UnifiedButtonListender {

		@Override
		public void leftButton(CommonDialog dialog) {
		}

		@Override
		public void rightButton(CommonDialog dialog) {
		}

		public abstract void onCheckLicense(CommonDialog dialog);
	}

	public static void showLicenseDialog(final Context context, final String license, String msg, String tips, String leftBt, String rightBt,
			final AlertLicenseDialogListener listener) {
		final CommonDialog commonDialog = new CommonDialog(context, R.style.DateDialog, R.layout.dialog_license_save_not, 0.8f);
		commonDialog.setCancelable(false);
		commonDialog.setCanceledOnTouchOutside(false);
		Window window = commonDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.unified_dialog_style);

		commonDialog.setMethod(new CommonDialog.Method() {

			@Override
			public void setView(final CommonDialog dialog, View view) {

				TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
				TextView tvTips = (TextView) view.findViewById(R.id.tv_tips);
				TextView tvLicense = (TextView) view.findViewById(R.id.tv_license);
				tvLicense.setVisibility(View.VISIBLE);
				TextView tvLeft = (TextView) view.findViewById(R.id.bt_left);
				TextView tvRight = (TextView) view.findViewById(R.id.bt_right);

				tvMsg.setText(msg);
				tvTips.setText(tips);
				tvLeft.setText(leftBt);
				tvRight.setText(rightBt);

				// The whole license string, from index 0 to license.length(), is underlined and
				// colored with COLOR_2 so that it reads as a link.
				SpannableString ss = new SpannableString(license);
				UnderlineSpan us = new UnderlineSpan();
				ss.setSpan(us, 0, license.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.COLOR_2)), 0, license.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvLicense.setText(ss);
				tvLicense.setMovementMethod(LinkMovementMethod.getInstance());

				tvLeft.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.leftButton(dialog);
						}

						dialog.dismiss();
					}
				});

				tvRight.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (listener != null) {
							listener.rightButton(dialog);
						}

						dialog.dismiss();
					}
				});

				tvLicense.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping the license does not dismiss the dialog, so the user comes back
						// to the same choice afterwards.
						if (listener != null) {
							listener.onCheckLicense(dialog);
						}
					}
				});

			}
		});

		if (commonDialog != null) {
			if (!commonDialog.isShowing()) {
				commonDialog.show();
			} else {
				// 对话框已经弹出
				commonDialog.dismiss();
			}
		}

	}

	public interface UnifiedButtonListender {
		public void rightButton(CommonDialog dialog);

		public void leftButton(CommonDialog dialog);
	}

	/**
	 * Outcome of the mobile data prompt: onConfirm goes on with the operation and onCancel stops
	 * it.
	 */
	public interface LiuliangOperation {
		abstract void onConfirm();// 继续允许

		abstract void onCancel();// 停止运行
	}
}
