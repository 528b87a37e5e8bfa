/*
 * Receives ImageLoader result messages on its thread and sets each bitmap on the ImageView in the
 * list whose tag equals the image URL.
 */
package com.norlanex.mobile.android.util;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;

public class ImageLoaderHandler extends Handler {

	private ListView listView;
	
	public ImageLoaderHandler(ListView listView) {
		this.listView = listView;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == ImageLoader.HANDLER_MESSAGE_ID) {
			Bundle bundle = msg.getData();
			Bitmap bitmap = bundle.getParcelable(ImageLoader.BITMAP_EXTRA);
			String imageUrl = bundle.getString(ImageLoader.IMAGE_URL);
			
			// A row recycled for another URL carries another tag, so a late result is not shown in
			// that row.
			ImageView imageView = (ImageView)listView.findViewWithTag(imageUrl);
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
