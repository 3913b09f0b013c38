/*
 * Keeps one shared set of emotion tables and turns bracketed emotion codes in text into images. A
 * single lazily created instance parses the raw emotion XML with EmotionDefaultHandler and fills
 * two maps together: codes to Emotion objects, and codes to drawable file names. Either getter
 * triggers the parse, and clear makes the next call parse again.
 */
package com.elrara.call.patch.contact.logic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.elrara.call.comm.utils.AndroidUtils;
import com.elrara.call.contact.logic.EmotionDefaultHandler;
import com.elrara.call.contact.model.Emotion;
import com.elrara.call.patch.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class EmotionLogic{
	private Map<String,Emotion> maps;
	private Map<String, String> maps_;
	private static EmotionLogic mEmotionLogic = null;
	/**
	 * Only the context given to the first getInstance call is kept for loading resources; later
	 * contexts are ignored.
	 */
	private Context mContext;

	public static EmotionLogic getInstance(Context context){
		synchronized (EmotionLogic.class) {
			if(mEmotionLogic == null){
				mEmotionLogic = new EmotionLogic(context);
			}
		}
		return mEmotionLogic;
	}
	
	private EmotionLogic(Context context){
		mContext = context;
	}
	
	public Map<String,Emotion> getEmotionMaps(){
		// One parse fills both maps, so a later getEmotionMaps_ call does not parse again; if
		// parsing fails the map stays null, null is returned and the next call retries.
		if(maps == null){
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// EmotionDefaultHandler matches element names on localName
			saxParserFactory.setNamespaceAware(true);
			try {
				SAXParser mSaxParser = saxParserFactory.newSAXParser();
				EmotionDefaultHandler emotionDefaultHandler = new EmotionDefaultHandler();		
				InputStream in = mContext.getResources().openRawResource(R.raw.emotion);
				try {
					mSaxParser.parse(in, emotionDefaultHandler);
				} finally {
					try { in.close(); } catch (IOException ignored) { }
				}
				maps = emotionDefaultHandler.getMaps();
				maps_ = emotionDefaultHandler.getMaps_(); 
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return maps;
	}
	
	/**
	 * Loads the same way as getEmotionMaps but returns the map from codes to file names, or null
	 * when parsing fails.
	 */
	public Map<String, String> getEmotionMaps_(){
		if(maps_ == null){
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// EmotionDefaultHandler matches element names on localName
			saxParserFactory.setNamespaceAware(true);
			try {
				SAXParser mSaxParser = saxParserFactory.newSAXParser();
				EmotionDefaultHandler emotionDefaultHandler = new EmotionDefaultHandler();		
				InputStream in = mContext.getResources().openRawResource(R.raw.emotion);
				try {
					mSaxParser.parse(in, emotionDefaultHandler);
				} finally {
					try { in.close(); } catch (IOException ignored) { }
				}
				maps = emotionDefaultHandler.getMaps();
				maps_ = emotionDefaultHandler.getMaps_(); 
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return maps_;
	}
	
	/**
	 * The map objects are emptied as well, so any reference a caller still holds also becomes
	 * empty.
	 */
	public void clear(){
		if(maps != null){
			maps.clear();
			maps = null;
		}
		if(maps_ != null){
			maps_.clear();
			maps_ = null;
		}
	}
	
	public void setEmotionEditText(TextView editText) {
		String inputString = editText.getText().toString();
		if(TextUtils.isEmpty(inputString)){
			return;
		}
		SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(inputString); 
		// Splitting on ']' removes each closing bracket, so a piece can end in a code that lacks
		// only its ']'.
		String[] splitStr = inputString.split("]");
		int start_index = 0;
		
		for(int i = 0; i<splitStr.length; i++){
			String item = splitStr[i];
			if(item.contains("[")){
				for(int k=0; k<item.length(); k++){
					if(item.charAt(k)=='['){
						// Each '[' in the piece is tried from left to right, using the rest of the
						// piece plus ']' as the key; in "hi[smile" the '[' at index 2 gives the
						// key "[smile]", and only the first match in a piece is used.
						if(getEmotionMaps_().containsKey(item.substring(k,item.length())+"]")){
							try {
								Class<R.drawable> class_ = R.drawable.class;
								String emotionName = getEmotionMaps_().get(item.substring(k,item.length())+"]");
								// The table stores file names, and the part before the first '.'
								// is the name of the drawable field.
								emotionName = emotionName.substring(0, emotionName.indexOf("."));
								Field filed = class_.getDeclaredField(emotionName);
								int res_id = Integer.parseInt(filed.get(null).toString());
								Bitmap mBitmap = BitmapFactory.decodeResource(mContext.getResources(), res_id);
								Bitmap mBitmap_tmp = mBitmap;//之前bitmap的引用
								mBitmap = zoomImage(mBitmap, AndroidUtils.dip2px(mContext, 20), AndroidUtils.dip2px(mContext, 20));
								ImageSpan mImageSpan = new ImageSpan(mContext, mBitmap);
								// createBitmap may hand back the source bitmap itself
								if (mBitmap_tmp != mBitmap)
									mBitmap_tmp.recycle();
								// The span runs from the '[' to just past the removed ']'; with
								// start_index 0, k 2 and a piece of length 8 it covers 2 to 9, end
								// exclusive, which is "[smile]" in "hi[smile]ok".
								mSpannableStringBuilder.setSpan(mImageSpan, start_index+k, start_index+item.length()+1, 33); //Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
								break;
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
								break;
							} catch (NumberFormatException e) {
								e.printStackTrace();
								break;
							} catch (IllegalAccessException e) {
								e.printStackTrace();
								break;
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
								break;
							}
						}
					}
				}
			}
			// The + 1 counts the ']' that split removed; a ']' at the very end of the text leaves
			// no empty piece because split drops trailing empty strings.
			start_index += item.length()+1;
		}
		editText.setText(mSpannableStringBuilder);
		if(editText instanceof EditText){
			((EditText)editText).setSelection(editText.getText().toString().length());
		}
		mSpannableStringBuilder.clear();
	}
	
	/**
	 * Scales a bitmap to the given size with separate x and y factors, so the aspect ratio is not
	 * kept; scaling 40 × 30 to 20 × 20 uses 0.5 and about 0.667.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对像
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		return bitmap;
	}
}
