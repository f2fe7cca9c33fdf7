/*
 * A two-child RelativeLayout where the content view slides right to uncover a menu behind it. A
 * touch-down near the left edge while closed, or on the content while open, marks a slide.
 * onInterceptTouchEvent then claims the move events, so onTouch drags the content's left edge with
 * the finger. On release, animate opens or closes depending on whether the finger passed half the
 * width. Animate eases the content to its target and stores the result in leftMargin.
 */
package net.cytalin.customize;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.zalrotra.radio.R;

import net.cytalin.android.Utils;

public class FSDEVSideBar extends RelativeLayout implements View.OnTouchListener {

	Animate animate;
	View back, content;

	boolean pressed = false;
	boolean menuOpen = false;
	int widthMenu = 200; /** Example */
	boolean slidding = false; 

	/**
	 * Pixels by which the content overhangs the view; the closed position is at minus this value,
	 * keeping the overhang off-screen.
	 */
	int diff_shadow = 15;

	public FSDEVSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
		
		diff_shadow = (int)Utils.dp2px(getResources(), 15);
	}

	public boolean isMenuOpen() {
		return menuOpen;
	}

	@Override
	protected void onFinishInflate() {
		back = findViewById(R.id.menu);
		content = findViewById(R.id.content);

		// Animate's constructor reads content's layout params, so it must be built after content
		// is found.
		animate = new Animate(content);

		super.onFinishInflate();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// measureChildren routes each child through the overridden measureChild, which recomputes
		// the menu and content widths on every measure.
		super.measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec,
			int parentHeightMeasureSpec) {
		if(child == back) {
			int mode = MeasureSpec.getMode(parentWidthMeasureSpec);

			// For a 1000 px wide view with diff_shadow 30, the menu is 800 - 30 = 770 px.
			widthMenu = (int)(getMeasuredWidth() * 0.8) - diff_shadow; /** Menu view 80% area */
			child.getLayoutParams().width = widthMenu;

			parentWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthMenu, mode);
		}

		// For the same example the content is 1030 px, so placed at -30 it exactly covers the
		// screen.
		if(child == content)
			child.getLayoutParams().width =  getMeasuredWidth() + diff_shadow;

		super.measureChild(child, parentWidthMeasureSpec,parentHeightMeasureSpec);
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			/** Only respond to touch if it is from the left */
			pressed = true;

			if( (x < 20 && !isMenuOpen()) || (isMenuOpen() && x >= content.getLeft()) )
				slidding = true;
			break;

		case MotionEvent.ACTION_MOVE:
			/** Only if it started down do I respond */
			if(slidding) {
				// While sliding, moves inside (0, widthMenu) are intercepted so the following
				// events reach onTouch; other moves stay with the children.
				if(x > 0 && x < widthMenu)
					return true;
				else
					return false; /** Pass this on to touch */
			}
			break;
		}

		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		switch(event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if(slidding)
				if(x > 0 && x < widthMenu)
					content.layout((int)x, content.getTop(), content.getRight(), content.getBottom());	

			break;

		case MotionEvent.ACTION_UP:
		if(slidding)
			animate(x);
		pressed = false;
		slidding = false;

		break;
		}
		// Returns true always, so this view consumes every event that reaches it.
		return true;
	}

	private void animate(float x) {
		// Release position as a fraction of the width; x = 600 on 1000 px gives 0.6, which opens
		// the menu.
		float width = x / getMeasuredWidth();
		content.clearAnimation();

		if(width > 0.5) {
			menuOpen = true;
			content.startAnimation(animate.x(widthMenu));
		}else {
			menuOpen = false;
			content.startAnimation(animate.x(-diff_shadow));
		}

		cancelSlidding();
	}
	
	public void closeOpen() {
		// Passing 1 gives a ratio under 0.5, which closes; passing the full width gives 1.0, which
		// opens.
		if(isMenuOpen())
			animate(1);
		else
			animate(getMeasuredWidth());
	}

	public void closeSideBar() {
		if(isMenuOpen())
			animate(1);
	}

	public void cancelSlidding() {
		slidding = false;
	}

	class Animate extends Animation {
		RelativeLayout.LayoutParams params;
		private View view;
		private int x;

		public Animate(View view) {
			this.view = view;
			params = (RelativeLayout.LayoutParams) content.getLayoutParams();
			setDuration(356);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Cosine easing from 0 to 1: t=0 gives 0, t=0.5 gives 0.5, t=1 gives 1.
			double a = Math.cos((interpolatedTime + 1) * Math.PI) / 2.0f + 0.5f;
			// Reads the current left edge, which was moved on the previous frame, so each frame
			// covers fraction a of the remaining distance.
			int pos =  (int) (view.getLeft() - (view.getLeft()-x)*(a));
			view.layout(pos, view.getTop(), view.getRight(), view.getBottom());

			// On the last frame the target is written to leftMargin and a layout is requested, so
			// the next layout pass keeps the position.
			if(interpolatedTime == 1){
				params.leftMargin = x;
				view.clearAnimation();
				view.requestLayout();
			}
		}

		/**
		 * Reuses one Animation instance and returns it, so a target can be set and started in one
		 * call.
		 */
		public Animate x(int x){
			this.x = x;
			return this;
		}
	}
}
