/*
 * Stand-in for the kankan android-wheel WheelView, which no registry serves: the members the app
 * calls, handed on to android.widget.NumberPicker, which shows the adapter's items as a wheel.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends NumberPicker {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	/**
	 * NumberPicker always shows three rows; the count asked for is not applied.
	 */
	public void setVisibleItems(int count) {
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		int count = adapter.getItemsCount();
		String[] labels = new String[count];
		for (int i = 0; i < count; i++)
			labels[i] = adapter.getItemText(i);
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(Math.max(0, count - 1));
		setDisplayedValues(count == 0 ? null : labels);
	}

	public void setCurrentItem(int index, boolean animated) {
		setValue(index);
	}

	public int getCurrentItem() {
		return getValue();
	}
}
