/*
 * Wraps one title string in a public field.
 */
package com.belvinix.info;

public class Titleshouye {
public String title;

public Titleshouye(String title) {
	super();
	this.title = title;
}


}
