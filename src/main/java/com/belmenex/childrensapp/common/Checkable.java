package com.belmenex.childrensapp.common;

/**
 * @ClassName: Checkable
*/
public interface Checkable {

	/**
	 * True while the implementing item is checked.
	 */
	boolean isChecked();
}
