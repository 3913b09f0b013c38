/*
 * Process-wide singleton that holds two bitmaps and one drawable behind soft references, so they
 * can be reused until the garbage collector reclaims them under memory pressure. A getter returns
 * null when nothing is stored, when the reference has been cleared, or, for bitmaps, when the
 * bitmap is recycled. A put method ignores null and replaces the stored value. The bitmap puts
 * first recycle the previous live bitmap.
 */
package com.elrara.call.more.logic;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

public class MoreLogic {

	private SoftReference<Bitmap> mBitmapReference_more = null;
	
	private SoftReference<Bitmap> mBitmapReference_flower = null;
	
	private SoftReference<Drawable> mBitmapReference_chat = null;
	private static MoreLogic mMoreLogic;
	
	public static MoreLogic getInstance(){
		// The class lock makes sure only one instance is created, even when several threads call
		// this at once.
		synchronized (MoreLogic.class) {
			if(mMoreLogic == null){
				mMoreLogic = new MoreLogic();
			}
		}
		return mMoreLogic;
	}
	
	public Bitmap getMoreBitmap(){
		SoftReference<Bitmap> reference = mBitmapReference_more;
		Bitmap bitmap = reference == null ? null : reference.get();
		// A recycled bitmap can no longer be drawn, so it is reported as absent, just like a
		// cleared reference.
		if(	bitmap == null || bitmap.isRecycled()){
			return null;
		}
		return bitmap;
	}
	public synchronized  void putMoreBitmap(Bitmap mBitmap){
		if(mBitmap != null){
			// The branch is empty when there is no live old bitmap. Otherwise the old bitmap is
			// recycled before it is replaced, so nothing may still be drawing it.
			if(	mBitmapReference_more == null ||  mBitmapReference_more.get() == null || mBitmapReference_more.get().isRecycled()){
				
			}else{
				mBitmapReference_more.get().recycle();
			}
			mBitmapReference_more = new SoftReference<Bitmap>(mBitmap);
		}
	}
	
	public Bitmap getFlowerBitmap(){
		if(	mBitmapReference_flower == null ||  mBitmapReference_flower.get() == null || mBitmapReference_flower.get().isRecycled()){
			return null;
		}
		return mBitmapReference_flower.get();
	}
	
	public synchronized  void putFlowerBitmap(Bitmap mBitmap){
		if(mBitmap != null){
			if(	mBitmapReference_flower == null ||  mBitmapReference_flower.get() == null || mBitmapReference_flower.get().isRecycled()){
				
			}else{
				mBitmapReference_flower.get().recycle();
			}
			mBitmapReference_flower = new SoftReference<Bitmap>(mBitmap);
		}
	}
	
	public Drawable getChatBitmap(){
		if(	mBitmapReference_chat == null ||  mBitmapReference_chat.get() == null ){
			return null;
		}
		return mBitmapReference_chat.get();
	}
	
	public synchronized  void putChatBitmap(Drawable mDrawable){
		if(mDrawable != null){
			if(	mBitmapReference_chat == null ||  mBitmapReference_chat.get() == null ){
				
			}else{
				// A Drawable cannot be recycled, so the old soft reference is only cleared.
				mBitmapReference_chat.clear();
			}
			mBitmapReference_chat = new SoftReference<Drawable>(mDrawable);
		}
	}
}
