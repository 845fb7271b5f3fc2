/*
 * Declares one method turning arbitrary arguments into an int array.
 */
package cc.tg.jjchat.ui.activity;

public interface PaddingAdapter {
	
	int[] getPadding(Object... params);
	
}
