package com.belmenex.childrensapp.common;

/**
 * @ClassName: Checkable
*/
public interface Checkable {

	/**
	 * True while the implementing view's content is scrolled to its bottom, so it can be pulled
	 * up to load more.
	 */
	boolean isChecked();
}
