/*
 * Contract for an indexed, closable collection of IImage entries that can be looked up by position
 * or Uri, mapped back to an index, and removed.
 */
package com.elrara.call.crop;

import android.net.Uri;

import java.util.HashMap;

public interface IImageList {
	public HashMap<String, String> getBucketIds();

	public int getCount();

	public IImage getImageAt(int paramInt);

	public IImage getImageForUri(Uri paramUri);

	public int getImageIndex(IImage paramIImage);

	public boolean isEmpty();

	public boolean removeImage(IImage paramIImage);

	public boolean removeImageAt(int paramInt);

	public void close();
}
