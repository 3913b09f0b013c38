package com.elrara.call.crop;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrara.call.comm.utils.LogUtils;
import com.valvatro.call.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the picture named by the intent's data. The frame keeps the ratio of the extras aspectX :
 * aspectY (free when they are missing); it is dragged to move it and by its lower right corner to
 * size it. Save writes the cropped picture in the extra outputFormat (JPEG unless "PNG") to a file
 * of its own and finishes with RESULT_OK and a content Uri as data: querying that Uri gives one row
 * whose columns are _id and _data, the file's path (column 1, which the callers read). Cancel, or a
 * picture that can't be read, finishes with RESULT_CANCELED and no data.
 */
public class CropImage extends Activity implements View.OnClickListener {
	private static final String TAG = "CropImage";
	/** Pictures are read at most this many pixels wide or high (halved until they fit). */
	private static final int MAX_SIDE = 1024;

	private CropView mCropView;
	private Bitmap mBitmap;
	private Bitmap.CompressFormat mFormat = Bitmap.CompressFormat.JPEG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		mCropView = (CropView) findViewById(R.id.image);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.discard).setOnClickListener(this);
		Intent intent = getIntent();
		if ("PNG".equalsIgnoreCase(intent.getStringExtra("outputFormat"))) {
			mFormat = Bitmap.CompressFormat.PNG;
		}
		mBitmap = intent.getData() == null ? null : loadBitmap(intent.getData());
		if (mBitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		mCropView.setImage(mBitmap, intent.getIntExtra("aspectX", 0), intent.getIntExtra("aspectY", 0));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save) {
			save();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private Bitmap loadBitmap(Uri uri) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			decode(uri, bounds);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			return decode(uri, options);
		} catch (IOException e) {
			LogUtils.error(TAG, "[loadBitmap] " + uri, e);
			return null;
		}
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("no stream");
		}
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	private void save() {
		Rect r = mCropView.getCropRect();
		Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
		File dir = new File(getFilesDir(), "crop");
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis()
				+ (mFormat == Bitmap.CompressFormat.PNG ? ".png" : ".jpg"));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			cropped.compress(mFormat, 90, out);
		} catch (IOException e) {
			LogUtils.error(TAG, "[save] " + file, e);
			setResult(RESULT_CANCELED);
			finish();
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		LogUtils.debug(TAG, "[save] " + file + " " + r);
		setResult(RESULT_OK, new Intent().setData(ResultProvider.uriFor(this, file.getName())));
		finish();
	}

	/**
	 * Shows the picture fitted in the view with the crop frame over it; outside the frame is
	 * dimmed. The frame is kept in the picture's own pixels.
	 */
	public static class CropView extends View {
		private static final int NONE = 0, MOVE = 1, RESIZE = 2;
		private Bitmap mBitmap;
		private int mAspectX, mAspectY;
		private final RectF mCrop = new RectF();
		private final Matrix mMatrix = new Matrix();
		private final RectF mShown = new RectF();
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final float mHandle;
		private float mScale = 1;
		private int mAction = NONE;
		private float mLastX, mLastY;

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mHandle = 16 * getResources().getDisplayMetrics().density;
		}

		void setImage(Bitmap bitmap, int aspectX, int aspectY) {
			mBitmap = bitmap;
			mAspectX = aspectX;
			mAspectY = aspectY;
			float w = bitmap.getWidth();
			float h = bitmap.getHeight();
			if (hasAspect()) {
				h = w * aspectY / aspectX;
				if (h > bitmap.getHeight()) {
					h = bitmap.getHeight();
					w = h * aspectX / aspectY;
				}
			}
			// The first frame is four fifths of the largest one, centred.
			w *= 0.8f;
			h *= 0.8f;
			float left = (bitmap.getWidth() - w) / 2;
			float top = (bitmap.getHeight() - h) / 2;
			mCrop.set(left, top, left + w, top + h);
			updateMatrix();
			invalidate();
		}

		private boolean hasAspect() {
			return mAspectX > 0 && mAspectY > 0;
		}

		/**
		 * The frame in whole picture pixels, inside the picture and with the asked ratio.
		 */
		Rect getCropRect() {
			int bw = mBitmap.getWidth();
			int bh = mBitmap.getHeight();
			int w = Math.max(1, Math.min(bw, Math.round(mCrop.width())));
			int h = hasAspect() ? Math.round(w * (float) mAspectY / mAspectX) : Math.round(mCrop.height());
			if (h > bh) {
				h = bh;
				w = hasAspect() ? Math.round(h * (float) mAspectX / mAspectY) : w;
			}
			h = Math.max(1, h);
			int left = Math.max(0, Math.min(bw - w, Math.round(mCrop.left)));
			int top = Math.max(0, Math.min(bh - h, Math.round(mCrop.top)));
			return new Rect(left, top, left + w, top + h);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			updateMatrix();
		}

		private void updateMatrix() {
			if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
				return;
			}
			mScale = Math.min(getWidth() / (float) mBitmap.getWidth(),
					getHeight() / (float) mBitmap.getHeight());
			mMatrix.setScale(mScale, mScale);
			mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * mScale) / 2,
					(getHeight() - mBitmap.getHeight() * mScale) / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (mBitmap == null) {
				return;
			}
			canvas.drawBitmap(mBitmap, mMatrix, null);
			mMatrix.mapRect(mShown, mCrop);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0x99000000);
			canvas.drawRect(0, 0, getWidth(), mShown.top, mPaint);
			canvas.drawRect(0, mShown.bottom, getWidth(), getHeight(), mPaint);
			canvas.drawRect(0, mShown.top, mShown.left, mShown.bottom, mPaint);
			canvas.drawRect(mShown.right, mShown.top, getWidth(), mShown.bottom, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2);
			mPaint.setColor(Color.WHITE);
			canvas.drawRect(mShown, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(mShown.right, mShown.bottom, mHandle / 2, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (mBitmap == null) {
				return false;
			}
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mMatrix.mapRect(mShown, mCrop);
				if (Math.abs(x - mShown.right) < mHandle * 2 && Math.abs(y - mShown.bottom) < mHandle * 2) {
					mAction = RESIZE;
				} else if (mShown.contains(x, y)) {
					mAction = MOVE;
				} else {
					mAction = NONE;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = (x - mLastX) / mScale;
				float dy = (y - mLastY) / mScale;
				if (mAction == MOVE) {
					move(dx, dy);
				} else if (mAction == RESIZE) {
					resize(dx, dy);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mAction = NONE;
				break;
			}
			mLastX = x;
			mLastY = y;
			return true;
		}

		private void move(float dx, float dy) {
			dx = Math.max(-mCrop.left, Math.min(mBitmap.getWidth() - mCrop.right, dx));
			dy = Math.max(-mCrop.top, Math.min(mBitmap.getHeight() - mCrop.bottom, dy));
			mCrop.offset(dx, dy);
		}

		/**
		 * Moves the lower right corner; with a ratio the width leads and the height follows. The
		 * frame stays inside the picture and at least a handle wide.
		 */
		private void resize(float dx, float dy) {
			float min = mHandle * 2 / mScale;
			float w = Math.max(min, Math.min(mBitmap.getWidth() - mCrop.left, mCrop.width() + dx));
			float h = Math.max(min, Math.min(mBitmap.getHeight() - mCrop.top, mCrop.height() + dy));
			if (hasAspect()) {
				h = w * mAspectY / mAspectX;
				if (mCrop.top + h > mBitmap.getHeight()) {
					h = mBitmap.getHeight() - mCrop.top;
					w = h * mAspectX / mAspectY;
				}
			}
			mCrop.right = mCrop.left + w;
			mCrop.bottom = mCrop.top + h;
		}
	}

	/**
	 * Serves the cropped files: content://<package>.crop/<file name> gives one row (_id, _data).
	 */
	public static class ResultProvider extends ContentProvider {
		private static final String[] COLUMNS = { "_id", "_data" };

		static Uri uriFor(Context context, String name) {
			return Uri.parse("content://" + context.getPackageName() + ".crop/" + name);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
				String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(COLUMNS);
			File file = new File(new File(getContext().getFilesDir(), "crop"), uri.getLastPathSegment());
			if (file.exists()) {
				cursor.addRow(new Object[] { file.lastModified(), file.getAbsolutePath() });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
