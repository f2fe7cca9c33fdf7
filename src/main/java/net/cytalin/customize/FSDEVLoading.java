/*
 * Builds a full-screen layout with a faded background and a centred indeterminate ProgressBar, and
 * sets it as the pop-up's content. show sizes the window to the whole display and posts the
 * opening to the anchor view, so the window opens on a later pass of the UI thread rather than
 * inside show itself.
 */
package net.cytalin.customize;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalrotra.radio.R;

/**
 * Pop-up de carregamento.<br/>
 * Cobre a tela inteira com um fundo esmaecido e uma ProgressBar indeterminada no centro.
 */
public class FSDEVLoading extends FSDEVPopupWindow {

	private Display display;
	
	/**
	 * View do pop-up
	 */
	public FSDEVLoading(Context context) {
		super(context);
		
		// The context is cast to Activity, so any other kind of Context throws ClassCastException
		// here.
		display = ((Activity)context).getWindowManager().getDefaultDisplay();
		
		LinearLayout ll = new LinearLayout(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ll.setLayoutParams(params);
		ll.setGravity(Gravity.CENTER);
		ll.setBackgroundResource(R.color.white_fade);
		
		// Converts 170 dp to pixels for the bar's width and height; for example, a density of 2.0
		// gives 340 px.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, context.getResources().getDisplayMetrics());
		ProgressBar bar = new ProgressBar(context, null, R.style.pbLoading);
	    bar.setIndeterminate(true);
	    bar.setLayoutParams(new ViewGroup.LayoutParams ((int)px, (int)px));
	    bar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.pbar_indeteminate));
	    
	    ll.addView(bar);

        setContentView(ll);
	}

    /**
     * Mostra o pop-up de carregamento.
     *
     * @param view -  View usada como ancora do pop-up.
     */
	public void show (View view) {
		preShow();
		
		// The window takes the full display size so the faded background covers the whole screen.
		mWindow.setWidth(display.getWidth());
		mWindow.setHeight(display.getHeight());
				
		view.post(new Runnable() {
			public void run() {
				mWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, display.getHeight());
			}
		});
	}
	
	/**
	 * Cancelling is mapped onto window focus; the Boolean is unboxed, so passing null throws
	 * NullPointerException.
	 */
	public void setCancelable (Boolean cancelable) {
		mWindow.setFocusable(cancelable);
	}
}
