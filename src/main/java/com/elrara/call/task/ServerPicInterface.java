package com.elrara.call.task;

import android.graphics.Bitmap;

public interface ServerPicInterface {

	// 处理从服务器端获取的图片
	// bitmap 获取的图片
	// picName  图片的服务器上的名字
	public void handleResult(Bitmap bitmap, String picName);
}
