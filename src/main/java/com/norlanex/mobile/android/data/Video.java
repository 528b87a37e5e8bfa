package com.norlanex.mobile.android.data;

import java.io.Serializable;

/**
 * A video to play: its title and the address of the stream.
 */
public class Video implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String title;
	private String url;

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

}
