/*
 * Holds one answer: its status code and its body text.
 */
package com.evlavan.easyinternet;

public class EasyResponseObject {

	// HTTP status code, or a local code when the request failed
	private int header;
	/**
	 * Starts empty rather than null, and header starts at 0 until setHeader runs.
	 */
	private String body = "";

	public EasyResponseObject() {
	}

	public int getHeader() {
		return header;
	}

	public void setHeader(int header) {
		this.header = header;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
