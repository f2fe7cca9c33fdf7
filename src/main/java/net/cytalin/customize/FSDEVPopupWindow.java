package net.cytalin.customize;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Base of the app's pop-ups: a PopupWindow that gets its content set before each show.
 */
public class FSDEVPopupWindow {

	protected PopupWindow mWindow;
	private View rootView;

	public FSDEVPopupWindow(Context context) {
		mWindow = new PopupWindow(context);
	}

	public void setContentView(View root) {
		rootView = root;
		mWindow.setContentView(root);
	}

	/**
	 * Call before showing. The transparent background lets Back and outside taps dismiss it.
	 */
	protected void preShow() {
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setTouchable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setContentView(rootView);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}
}
