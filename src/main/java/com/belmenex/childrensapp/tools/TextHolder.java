/*
 * Wraps one mutable String, set by the constructor and replaceable through the public text field.
 */
package com.belmenex.childrensapp.tools;

public final class TextHolder {

	public TextHolder (String str){
		this.text = str;
	}
	
	public String text = null;	
}
