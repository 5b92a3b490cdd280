/*
 * Public holder whose fields match DBHelper's columns; the constructor takes iconUrl before text,
 * which is not the order the fields are declared in.
 */
package com.belvinix.info;

public class Stores {
	public String title;
	
	public String time;
	public String text;
	public String iconUrl;
	public String tid;
	public String love;
	public String information;
	
	
	public Stores(String title, String time, String iconUrl,
			 String text, String tid, String love,String information) {
		super();
		this.title = title;
		this.time = time;
		
		this.text = text;
		this.iconUrl = iconUrl;
		this.tid = tid;
		this.love = love;
		this.information=information;
	}
	
	
}
