/*
 * Downloads one chat attachment, an image or a voice file, for message sendId into local storage
 * on a background thread. Types 2 and 5 are images, stored under the thumbnail path named by the
 * hash of picName and re-encoded as JPEG; every other type is a voice file named by picName and
 * copied byte for byte. Data is written to a "_tmp" file and renamed to the final name once
 * complete. Progress goes both to MsgDBImpl.updateMsgSendStatus and to the DownLoadStatusAck
 * listener with codes 1 (started), 2 (done) and 3 (failed), and cancellation reports 4 from
 * onCancelled.
 */
package com.elrara.call.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.elrara.call.IMConst;
import com.elrara.call.db.MsgDBImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * Execute parameters are ignored and the result is always null; any bitmap reaches the caller only
 * through the listener.
 */
public class ChatDownloadAsyTask extends AsyncTask<Object, Object, Bitmap> {
	private Context mContext;
	private String picName = "";
	private String url;
	private int type;
	private int sendId;

	/**
	 * Called with picName as given, a status code 1 to 4, and the task's type; mBitmap is non-null
	 * only for a decoded image. Calls made from doInBackground arrive on the background thread.
	 */
	public interface DownLoadStatusAck {
		void downloadStatus(String fileName, Bitmap mBitmap,
				int status, int type);
	}

	private DownLoadStatusAck mDownLoadStatusAck;

	public ChatDownloadAsyTask(Context mContext, String picName, String url, int type, int sendId) {
		super();
		this.picName = picName;
		this.url = url;
		// Keeping only the application context stops the task from holding on to the caller's
		// activity.
		this.mContext = mContext.getApplicationContext();
		this.type = type;
		this.sendId = sendId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		// A task cancelled before it starts does no work and reports nothing from here.
		if (!isCancelled()) { // 没被取消
			
			String fileName;
			File file;
			File file_tmp;
			if (type == 2 || type == 5) {
				// The file name is the decimal hash code, which may be negative, e.g. "-1234".
				fileName = picName.hashCode() + "";
				// 到图片的文件地址去读取
				file = new File(IMConst.getPicFile_thumb(mContext, fileName));
				file_tmp = new File(IMConst.getPicFile(mContext, fileName)
						+ "_tmp");
			} else {
				// 语音文件
				fileName = picName;
				// The voice name goes straight into a path, so it must be a single plain
				// component; otherwise failure 3 is reported and nothing is downloaded.
				if (!isPlainFileName(fileName)) {
					if (mDownLoadStatusAck != null)
						mDownLoadStatusAck.downloadStatus(picName, null, 3,
								type);
					// 更改数据的状态为发送失败
					try {
						MsgDBImpl.getInstance(mContext).updateMsgSendStatus(sendId, 3, "", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				file = new File(IMConst.getVoiceFile(mContext, fileName));
				file_tmp = new File(IMConst.getVoiceFile(mContext, fileName)
						+ "_tmp");
			}
			// A leftover "_tmp" file does not count as present; a new download overwrites it.
			if (!file.exists()) {
				// The "started" status 1 is written to the database only when a listener is set.
				if (mDownLoadStatusAck != null) {
					// 通知数据多久更新库里面的数据状态
					try {
						MsgDBImpl.getInstance(mContext).updateMsgSendStatus(sendId, 1, "", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					mDownLoadStatusAck.downloadStatus(picName, null,
							1, type);
				}
				try {

					URL u = new URL(url);
					HttpURLConnection c = (HttpURLConnection) u
							.openConnection();
					// Waits up to 5 s to connect and up to 3 s between reads; timeouts land in the
					// IOException handlers as failure 3.
					c.setConnectTimeout(5000);
					c.setReadTimeout(3000);
					c.setUseCaches(false);
					c.setDoOutput(false);
					c.setDoInput(true);
					c.setRequestMethod("GET");
					c.setRequestProperty("Content-Type", "UTF-8");
					c.setRequestProperty("User-Agent",
							"Mozilla/4.0 (compatible; MSIE 60; Windows.NT)");

					// Checked before getResponseCode, which is what actually sends the request; a
					// cancel here resets the database status to 1 and leaves the listener callback
					// to onCancelled.
					if (isCancelled()) {
						c.disconnect();
						// 更改数据的状态为未上传
						try {
							MsgDBImpl.getInstance(mContext).updateMsgSendStatus(sendId, 1, "", "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						int status = c.getResponseCode();
						switch (status) {
						// Any of 200, 201 or 202 counts as success.
						case HttpURLConnection.HTTP_OK:
						case HttpURLConnection.HTTP_CREATED:
						case HttpURLConnection.HTTP_ACCEPTED:
							ByteArrayOutputStream bos = null;
							FileOutputStream fos = null;
							InputStream is = null;
							byte[] buf = new byte[16 * 1024];
							try {
								file_tmp.createNewFile();
								is = c.getInputStream();
								fos = new FileOutputStream(file_tmp);
								if (type == 2 || type == 5) {
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inPurgeable = true;
									// RGB_565 halves the memory per pixel; if the data cannot be
									// decoded, decodeStream returns null and compress throws,
									// which the NullPointerException handler turns into failure 3.
									options.inPreferredConfig = Bitmap.Config.RGB_565;
									Bitmap mBitmap = BitmapFactory.decodeStream(
											is, null, options);
									mBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
											fos);
									//将文件的临时文件重新改名就是
									if (file_tmp.renameTo(file)) {
										file_tmp.delete();
									}
									// 通知数据多久更新库里面的数据状态
									try {
										MsgDBImpl.getInstance(mContext).updateMsgSendStatus(sendId, 2, "", "");
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (mDownLoadStatusAck != null)
										mDownLoadStatusAck.downloadStatus(
												picName, mBitmap, 2, type);
								} else {
									// Copies in 16 KB chunks; the end of stream (-1) triggers the
									// rename and status 2 before leaving the loop.
									while (true) {
										int countInt = is.read(buf);
										if (countInt == -1) {
											if (file_tmp.renameTo(file)) {
												file_tmp.delete();
											}
											// 通知数据多久更新库里面的数据状态
											try {
												MsgDBImpl.getInstance(mContext).updateMsgSendStatus(sendId, 2, "", "");
											} catch (Exception e) {
												e.printStackTrace();
											}
											// 让接受者知道已经下载好了
											if (mDownLoadStatusAck != null)
												mDownLoadStatusAck
														.downloadStatus(
																picName, null,
																2, type);
											break;
										}

										fos.write(buf, 0, countInt);
									}
								}
								fos.close();
								is.close();
							} catch (IOException e) {
								// On any read or write failure both the final and the temporary
								// file are removed so a partial file is never taken as cached.
								if (file != null && file.exists()) {
									file.delete();
								}
								if (file_tmp != null && file_tmp.exists()) {
									file_tmp.delete();
								}
								if (mDownLoadStatusAck != null)
									mDownLoadStatusAck.downloadStatus(picName,
											null, 3, type);
								// 更改数据的状态为发送失败
								try {
									MsgDBImpl.getInstance(mContext).updateMsgSendStatus(sendId, 3, "", "");
								} catch (Exception e2) {
									e.printStackTrace();
								}
								e.printStackTrace();
							} catch (NullPointerException e) {
								if (file != null && file.exists()) {
									file.delete();
								}
								if (file_tmp != null && file_tmp.exists()) {
									file_tmp.delete();
								}
								if (mDownLoadStatusAck != null)
									mDownLoadStatusAck.downloadStatus(picName,
											null, 3, type);
								// 更改数据的状态为发送失败
								try {
									MsgDBImpl.getInstance(mContext).updateMsgSendStatus(sendId, 3, "", "");
								} catch (Exception e2) {
									e.printStackTrace();
								}
								e.printStackTrace();
							} finally {
								c.disconnect();
								if (is != null) {
									is.close();
								}
								if (bos != null) {
									bos.close();
								}
								if (fos != null) {
									fos.close();
								}
							}
							break;
						// Any other HTTP status, e.g. 404, is reported as failure 3 without
						// touching the files.
						default:
							if (mDownLoadStatusAck != null) {
								mDownLoadStatusAck.downloadStatus(picName,
										null, 3, type);
							}
							// 更改数据的状态为发送失败
							try {
								MsgDBImpl.getInstance(mContext).updateMsgSendStatus(sendId, 3, "", "");
							} catch (Exception e2) {
								e2.printStackTrace();
							}
							c.disconnect();
							break;
						}
					}
				} catch (MalformedURLException e) {
					// Outer handlers for URL and connection errors repeat the same cleanup and
					// failure 3 reporting.
					if (file != null && file.exists()) {
						file.delete();
					}
					if (file_tmp != null && file_tmp.exists()) {
						file_tmp.delete();
					}
					if (mDownLoadStatusAck != null)
						mDownLoadStatusAck.downloadStatus(picName, null, 3,
								type);
					// 更改数据的状态为发送失败
					try {
						MsgDBImpl.getInstance(mContext).updateMsgSendStatus(sendId, 3, "", "");
					} catch (Exception e2) {
						e.printStackTrace();
					}
					e.printStackTrace();
				} catch (ProtocolException e) {
					if (file != null && file.exists()) {
						file.delete();
					}
					if (file_tmp != null && file_tmp.exists()) {
						file_tmp.delete();
					}
					if (mDownLoadStatusAck != null)
						mDownLoadStatusAck.downloadStatus(picName, null, 3,
								type);
					// 更改数据的状态为发送失败
					try {
						MsgDBImpl.getInstance(mContext).updateMsgSendStatus(sendId, 3, "", "");
					} catch (Exception e2) {
						e.printStackTrace();
					}
					e.printStackTrace();
				} catch (IOException e) {
					if (file != null && file.exists()) {
						file.delete();
					}
					if (file_tmp != null && file_tmp.exists()) {
						file_tmp.delete();
					}
					if (mDownLoadStatusAck != null)
						mDownLoadStatusAck.downloadStatus(picName, null, 3,
								type);
					// 更改数据的状态为发送失败
					try {
						MsgDBImpl.getInstance(mContext).updateMsgSendStatus(sendId, 3, "", "");
					} catch (Exception e2) {
						e.printStackTrace();
					}
					e.printStackTrace();
				}
			} else {
				System.out.println("[file exists]");
				if (!isCancelled()) { // 没被取消
					// 判断文件是不是已经存在 如果已经存在就去直接就是
					Bitmap mBitmap = BitmapFactory.decodeFile(IMConst.getPicFile_thumb(mContext, fileName));
					if (mDownLoadStatusAck != null) {
						mDownLoadStatusAck.downloadStatus(picName, mBitmap,
								2, type);
					}
				}
			}
		}
		return null;
	}

	/**
	 * 此方法是在主线程当中执行的 可以更改UI的操作
	 */
	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (isCancelled()) { // 被取消
			if (mDownLoadStatusAck != null)
				mDownLoadStatusAck.downloadStatus(picName, null, 4, type);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mDownLoadStatusAck != null)
			mDownLoadStatusAck.downloadStatus(picName, null, 4, type);
	}

	public static boolean isPicExist(String picName) {
		// Always returns false regardless of picName.
		return false;
	}

	private static boolean isPlainFileName(String name) {
		// Accepts "a.amr" but rejects null, "", ".", "..", "../x", "dir/a" and "a\b"; the last
		// check also rejects any name that File.getName would shorten.
		return name != null && name.length() > 0 && !".".equals(name)
				&& !"..".equals(name) && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0 && name.equals(new File(name).getName());
	}

	/**
	 * @param mDownLoadStatusAck
	 *            the mDownLoadStatusAck to set
	 */
	public void setDownLoadStatusAck(DownLoadStatusAck mDownLoadStatusAck) {
		// Should be set before execute; with null, no status callbacks are made and the "started"
		// database update is skipped.
		this.mDownLoadStatusAck = mDownLoadStatusAck;
	}
}
