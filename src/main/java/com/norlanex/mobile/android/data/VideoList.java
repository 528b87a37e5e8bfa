/*
 * Wraps a list of Video entries as one serializable value, which ContextMenu fills from the raw
 * videos resource.
 */
package com.norlanex.mobile.android.data;

import java.io.Serializable;
import java.util.List;

/**
 * The videos offered in the video list.
 */
public class VideoList implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private List<Video> videos;

	public List<Video> getVideos() {
		return videos;
	}
	
	public void setVideos(List<Video> videos) {
		this.videos = videos;
	}

}
