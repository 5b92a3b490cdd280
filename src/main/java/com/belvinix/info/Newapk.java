/*
 * Public holder for a version string, a URL and an integer code.
 */
package com.belvinix.info;

public class Newapk {
	public String version;
	public String url;

	public int code;

	public Newapk(String version, String url, int code) {
		super();
		this.version = version;
		this.url = url;
		this.code = code;
	}

}
