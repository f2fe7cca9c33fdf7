package net.cytalin.customize;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zalrotra.radio.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Picker view. WheelView personalizada<br/><br/>
 * Utilize o método {@link #add} para adicionar um novo item ao picker. <br/>
 * Utilize o método {@link #setOnQuickActionClickItem} para implementar o onClick.
 */
public class FSDEVPicker extends FSDEVPopupWindow {

	private Display display;
	
	private OnQuickActionClickItem listener;
	private Context context;
	private WheelView wheelView;
	/**
	 * currentItem is read from the wheel by the prev/next buttons below, so a hand scroll or a new
	 * adapter is followed. totalItems comes from the adapter given to add.
	 */
	private int totalItems = 0, currentItem = 0;
	
	private View pickView;
	
	/**
	 * View do pop-up
	 */
	public FSDEVPicker(Context context) {
		super(context);
		
		this.context = context;
		
		// The context must be an Activity, both for this cast and for the inflater below.
		display = ((Activity)context).getWindowManager().getDefaultDisplay();
		
		LinearLayout ll = new LinearLayout(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ll.setLayoutParams(params);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		ll.setBackgroundResource(R.color.white_fade);
		
		pickView = ((Activity) context).getLayoutInflater().inflate(R.layout.pk_radio, null);
		pickView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		wheelView = (WheelView) pickView.findViewById(R.id.wv_radiolist);
		
		Button ok = (Button)pickView.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK reports the wheel's own current item, not currentItem.
				if(listener != null)
					listener.onItemClick(wheelView.getCurrentItem());
			}
		});
		
		ImageButton btPrev = (ImageButton)pickView.findViewById(R.id.btnLower);
		btPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prev/next keep currentItem in 0..totalItems-1. With no adapter added, totalItems
				// is 0 and next never moves.
				currentItem = wheelView.getCurrentItem();
				if(currentItem > 0)
					wheelView.setCurrentItem(--currentItem, true);
			}
		});
		
		ImageButton btNext = (ImageButton)pickView.findViewById(R.id.btnUpper);
		btNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentItem = wheelView.getCurrentItem();
				if(currentItem < totalItems - 1)
					wheelView.setCurrentItem(++currentItem, true);
			}
		});
		
	    ll.addView(pickView);

        setContentView(ll);
	}

    /**
     * Mostra o picker na metade inferior da tela.
     *
     * @param view -  View usada como ancora do pop-up.
     */
	public void show (View view) {
		preShow();
				
		// The picker takes the bottom half. For a 1920 px tall display, height is 960 and y is
		// 1920 - 960 = 960.
		int height = (display.getHeight() / 2);
		
		mWindow.setWidth(display.getWidth());
		mWindow.setHeight(height);
		mWindow.setAnimationStyle (R.style.animatedPopup);
		mWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, display.getHeight() - height);
	}
    
    public void add(ArrayWheelAdapter<String> viewAdapter) {
    	// Replaces the previous adapter and item count. currentItem is read from the wheel on each
    	// press.
    	this.totalItems = viewAdapter.getItemsCount();
    	
    	wheelView.setVisibleItems(5);
    	wheelView.setViewAdapter(viewAdapter);
    	wheelView.invalidate();
    }
    
    /**
     * Define listener
     *
     * @param listener
     */
    public void setOnQuickActionClickItem(OnQuickActionClickItem listener) {
		this.listener = listener;
	}
    
    /**
     * Interface para clicks no item.
     */
    public static interface OnQuickActionClickItem {
    	public void onItemClick(int index);
    }
}
