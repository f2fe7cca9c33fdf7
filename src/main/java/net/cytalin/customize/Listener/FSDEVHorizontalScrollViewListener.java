/*
 * Declares a one-method callback that passes an int position to its implementer.
 */
package net.cytalin.customize.Listener;

public interface FSDEVHorizontalScrollViewListener {
    void onSelectedItem(int position);
}
