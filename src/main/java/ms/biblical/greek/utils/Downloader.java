package ms.biblical.greek.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;

import ms.biblical.greek.Config;
import ms.biblical.greek.MainActivity;
import ms.biblical.greek.MainApplication;
import ms.biblical.greek.R;
import ms.biblical.greek.debug.Debug;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * One Downloader runs one download at a time into a file or a string. getFile/getStream start a
 * DownloadTask, results are read back through getResult, getStream and getFile, and the optional
 * listener is told of each stage.
 */
public class Downloader {
	public static int downloaderIdCounter;
	public int id;
	
	private Context context;
	private DownloadTask task;
	private NotificationManager ntManager;
	private Notification ntNotification;
	private boolean bNotifications;
	private Object params;
	private DownloaderListener listener;
	private String ntTitle;
	private boolean isHttpAuth;
	private String httpAuthUser;
	private String httpAuthPass;
	private List<NameValuePair> postData;
	private boolean isErrorShow;
	private boolean isConnectionErrorShow;
	
	public static final int ERROR_TIMEDOUT = 1;
	public static final int ERROR_FILEWRITE = 2;
	public static final int ERROR_UNKNOWNHOST = 3;
	public static final int ERROR_FILESIZE = 4;
	public static final int ERROR_STREAMSIZE = 5;
	public static final int ERROR_CONNECTION = 6;
	public static final int ERROR_IOERROR = 7;
	public static final int ERROR_RESULTCODE = 8;
	public static final int ERROR_RESET = 9;

	public Downloader(Context context, boolean bNotifications) {
		this.context = context;
		this.bNotifications = bNotifications;
		this.task = null;
		this.params = null;
		this.listener = null;
		this.ntTitle = null;
		// Pre-increment makes the first id 1. The id doubles as the notification id, so each
		// downloader updates and cancels only its own notification.
		this.id = ++Downloader.downloaderIdCounter;
		this.isHttpAuth = false;
		this.postData = null;
		this.isErrorShow = true;
		this.isConnectionErrorShow = true;
		
		// get title
		this.ntTitle = context.getResources().getString(R.string.downloaderNotificationItemTitle);
	}
	
	public Downloader(Context context) {
		this(context, false);
	}
	
	/**
	 * Download file from the web
	 * 
	 * @param url Link to the remote file
	 * @param filename Name of the local file, what to create
	 * @param useAsyncTask Run the download in a background task
	 */
	public void getFile(String url, String filename, boolean useAsyncTask) {
		// check if there's internet
		if (Utils.checkInternetConnection()) {
			// connection available
			task = new DownloadTask(url, useAsyncTask, filename);
		} else if(this.isConnectionErrorShow) {
			// show dialog with error
			DialogBoxes.box(
				context.getString(R.string.dialogAlertNoConnectionTitle),
				context.getString(R.string.dialogAlertNoConnectionText),
				context);
			
			// When offline no task is created. The listener hears ERROR_CONNECTION only if
			// connection dialogs are enabled; otherwise the call returns silently.
			if (this.listener != null) {
				this.listener.onError(Downloader.ERROR_CONNECTION);
			}
		}
	}

	/**
	 * Download file from the web in a background task
	 * 
	 * @param url Link to the remote file
	 * @param filename Name of the local file, what to create
	 */
	public void getFile(String url, String filename) {
		this.getFile(url, filename, true);
	}
	
	/**
	 * Download stream from the web
	 * 
	 * @param url Link to the remote resource
	 * @param useAsyncTask Run the download in a background task
	 */
	public void getStream(String url, boolean useAsyncTask) {
		// check if there's internet
		if (Utils.checkInternetConnection()) {
			// connection available
			task = new DownloadTask(url, useAsyncTask);
		} else if(this.isConnectionErrorShow) {
			// show dialog with error
			DialogBoxes.box(
				context.getString(R.string.dialogAlertNoConnectionTitle),
				context.getString(R.string.dialogAlertNoConnectionText),
				context);
			
			if (this.listener != null) {
				this.listener.onError(Downloader.ERROR_CONNECTION);
			}
		}
	}

	/**
	 * Download stream from the web in a background task
	 * 
	 * @param url Link to the remote resource
	 */
	public void getStream(String url) {
		this.getStream(url, true);
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private String downloadFile(DownloadTask task) {
		int length = 1; // length of data block being read
		InputStream is = null;
		OutputStream os = null;
		URL url = null;
		URLConnection connection = null;
		byte data[] = new byte[1024]; // transfer block of data
		task.result = true;
		
		try {
			url = new URL(task.url);
			connection = url.openConnection();
			
			// http auth
			if (this.isHttpAuth) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					String creds = this.httpAuthUser + ":" + this.httpAuthPass;
					// Sends "Basic " plus base64 of "user:pass". NO_WRAP keeps the value on one
					// header line. android.util.Base64 exists from FROYO on, so older devices send
					// the request without credentials.
					connection.addRequestProperty("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP));
				}
			}
			
			connection.connect();
			
			// get response code
			task.code = ((HttpURLConnection) connection).getResponseCode();
			// Any status from 300 up counts as failure, redirects included; only 1xx and 2xx go on
			// to the body.
			if (task.code >= 300) {
				// an error!
				// we are expecting codes below 300
				task.result = false;
				task.error = ERROR_RESULTCODE;
			} else {
				// getContentLength returns -1 when the server sends no length, and the final size
				// check is then skipped.
				task.length = connection.getContentLength();
				is = connection.getInputStream();
				if (is == null) {
					task.result = false;
				} else {
					os = new FileOutputStream(task.file);
					
					while ((length = is.read(data)) != -1) {
						// Cancellation is checked before each block is written, so the block just
						// read is dropped and result stays false; the streams are still closed below.
						if (isCancelled()) {
							task.result = false;
							break;
						}

						task.downloaded = task.downloaded + length;
						// Multiplied before dividing in long arithmetic, e.g. 51200 of 204800
						// bytes gives 5120000 / 204800 = 25.
						task.percent = (int) (task.downloaded * 100 / task.length);
						os.write(data, 0, length);
						// Called once per block; onProgressUpdate passes progress on only when the
						// whole percent changes.
						task.refreshUI();
					}
					
					os.flush();
				}
			}
		} catch (FileNotFoundException e) {
			// Handled before the IOException branch because FileNotFoundException is a subclass of
			// it; here it means the target file could not be opened for writing.
			task.result = false;
			task.error = ERROR_FILEWRITE;
			Debug.exception(this, e, true, (task.file != null ? task.file.getAbsolutePath() : null), Config.isDebug);
		} catch (SocketException e) {
			task.result = false;
			// A message containing ECONNRESET means the peer reset the connection. Every other
			// SocketException is reported as a timeout.
			if (String.valueOf(e.getMessage()).contains("ECONNRESET")) {
				task.error = ERROR_RESET;
			} else {
				task.error = ERROR_TIMEDOUT;
			}
			Debug.exception(this, e, true, null, Config.isDebug);
		} catch (SocketTimeoutException e) {
			task.result = false;
			task.error = ERROR_TIMEDOUT;
			Debug.exception(this, e, true, null, Config.isDebug);
		} catch (UnknownHostException e) {
			// Must precede the IOException branch, since UnknownHostException is a subclass of
			// IOException.
			task.result = false;
			task.error = ERROR_UNKNOWNHOST;
			Debug.exception(this, e, true, null, Config.isDebug);
		} catch (IOException e) {
			task.result = false;
			// ENOSPC in the message means the device ran out of space, which is reported as a
			// write failure rather than a generic I/O error.
			if (String.valueOf(e.getMessage()).contains("ENOSPC")) {
				task.error = ERROR_FILEWRITE;
			} else {
				task.error = ERROR_IOERROR;
			}
			Debug.exception(this, e, true, (task.file != null ? task.file.getAbsolutePath() : "file is null"), Config.isDebug);
		} catch (Exception e) {
			task.result = false;
			Debug.exception(this, e, true);
		}
		
		// Streams are closed after every outcome above, output first so buffered data is flushed
		// before the input closes.
		try {
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			Debug.exception(this, e, Config.isDebug);
		}
		
		// check for unsuccessful download
		if (task.result && task.length != -1 && task.downloaded != task.length) {
			task.result = false;
			task.error = ERROR_FILESIZE;
		}
		
		return null;
	}

	/**
	 * POST is used when setPostData gave a list, otherwise GET. The body is collected into
	 * task.stream as UTF-8 text.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	private String downloadStream(DownloadTask task) {
		InputStream is = null;
		String line = null;
		DefaultHttpClient client = null;
		HttpResponse httpResponse = null;
		HttpGet httpGet= null;
		HttpPost httpPost = null;
		HttpEntity entity = null;
		StringBuilder sb;
		BufferedReader reader = null;
		task.result = true;
		
		try {
			client = new DefaultHttpClient();
			if (this.postData != null) {
				httpPost = new HttpPost(task.url);
				httpPost.setEntity(new UrlEncodedFormEntity(this.postData));
				
				// http auth
				if (this.isHttpAuth) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						String creds = this.httpAuthUser + ":" + this.httpAuthPass;
						httpPost.setHeader("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP));
					}
				}
				
				// get POST response
				httpResponse = client.execute(httpPost);
			} else {
				httpGet = new HttpGet(task.url);
				
				// http auth
				if (this.isHttpAuth) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						String creds = this.httpAuthUser + ":" + this.httpAuthPass;
						httpGet.setHeader("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP));
					}
				}
				
				// get GET reponse
				httpResponse = client.execute(httpGet);
			}
			entity = httpResponse.getEntity();
			
			// get response code
			task.code = httpResponse.getStatusLine().getStatusCode();
			if (task.code >= 300) {
				// an error!
				// we are expecting codes below 300
				task.result = false;

				// response code is an error
				task.error = ERROR_RESULTCODE;
			} else {
				is = entity.getContent();
				
				if (is == null) {
					task.result = false;
				} else {
					task.length = entity.getContentLength();
					sb = new StringBuilder();
					// Decodes as UTF-8 with an 8-character read buffer. The bytes are counted as
					// they are read, so the count can be held against the content length.
					reader = new BufferedReader(new InputStreamReader(new FilterInputStream(is) {
						@Override
						public int read(byte[] b, int off, int len) throws IOException {
							int read = super.read(b, off, len);
							task.downloaded += Math.max(read, 0);
							return read;
						}
					}, "utf-8"), 8);

					// readLine strips line terminators and nothing is appended in their place, so
					// the stored stream has no line breaks.
					while ((line = reader.readLine()) != null) {
						if (isCancelled()) {
							task.result = false;
							break;
						}
						
						try {
							sb.append(line);
						} catch (OutOfMemoryError e) {
							task.result = false;
							task.error = ERROR_IOERROR;
							Debug.exception(this, null, true, e.getClass().getSimpleName() + " | " + e.getMessage(), Config.isDebug);
						}

						task.percent = (int) (task.downloaded * 100 / task.length);

						task.refreshUI();
					}
					
					task.stream = sb.toString();
				}
			}
		} catch (SocketException e) {
			task.result = false;
			if (String.valueOf(e.getMessage()).contains("ECONNRESET")) {
				task.error = ERROR_RESET;
			} else {
				task.error = ERROR_TIMEDOUT;
			}
			Debug.exception(this, e, true, null, Config.isDebug);
		} catch (SocketTimeoutException e) {
			task.result = false;
			task.error = ERROR_TIMEDOUT;
			Debug.exception(this, e, true, null, Config.isDebug);
		} catch (UnknownHostException e) {
			task.result = false;
			task.error = ERROR_UNKNOWNHOST;
			Debug.exception(this, e, true, null, Config.isDebug);
		} catch (IOException e) {
			task.result = false;
			task.error = ERROR_IOERROR;
			Debug.exception(this, e, true, null, Config.isDebug);
		} catch (Exception e) {
			task.result = false;
			Debug.exception(this, e, true);
		}
		
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			Debug.exception(this, e, Config.isDebug);
		}
		if (client != null) {
			client.getConnectionManager().shutdown();
		}
		
		// check for unsuccessful download
		if (task.result && task.length != -1 && task.downloaded != task.length) {
			task.result = false;
			task.error = ERROR_STREAMSIZE;
		}
		
		// clear post data if exists
		this.postData = null;
		
		return null;
	}
	
	/**
	 * Holds the state of a single download. Its fields are filled by downloadFile/downloadStream
	 * and read by the outer class.
	 */
	private class DownloadTask extends AsyncTask<String, String, String> {
		private boolean result;
		private int code;
		public String url;
		public String stream;
		public File file;
		private long downloaded;
		private long length;
		private int percent;
		private int percentOld;
		private String host;
		private int error;

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public DownloadTask(String url, boolean useAsyncTask, String filename) {
			// Set before the task runs: the read loop asks isCancelled(), which reads this field.
			Downloader.this.task = this;
			this.url = url;
			this.stream = null;
			this.file = null;
			
			// create file if in file mode
			if (filename != null) {
				this.file = new File(filename);
			}
			
			// run downloader
			if (useAsyncTask) {
				// From HONEYCOMB on, execute() runs tasks one after another; the thread pool lets
				// several downloaders work in parallel.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					this.execute();
				}
			} else {
				// Synchronous mode runs the three steps in order on the calling thread, so this
				// constructor returns only after onPostExecute.
				this.onPreExecute();
				this.doInBackground();
				this.onPostExecute(null);
			}
			
		}

		public DownloadTask(String url, boolean useAsyncTask) {
			this(url, useAsyncTask, null);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Resets all state, so result stays false until a download sets it.
			this.result = false;
			this.code = -1;
			this.error = 0;
			this.length = -1;
			this.downloaded = 0;
			this.percent = 0;
			this.percentOld = 0;
			this.host = "";
			
			// get server host
			try {
				if (this.url != null) {
					// The host is needed only for the ERROR_UNKNOWNHOST message; a malformed URL
					// leaves it "".
					this.host = new URL(this.url).getHost();
				}
			} catch (MalformedURLException e) {}
			
			if (bNotifications) {
				ntCreate();
			}
			
			// container start callback
			if (Downloader.this.listener != null) {
				Downloader.this.listener.onStart(Downloader.this);
			}
		}
		
		@Override
		protected String doInBackground(String... id) {
			if (this.file != null) {
				downloadFile(this);
			} else {
				downloadStream(this);
			}
			
			// container download finished callback - runs in background
			if (Downloader.this.listener != null) {
				// In async mode this runs on the worker thread, before onPostExecute, so the
				// listener must not touch views here.
				Downloader.this.listener.onDownloadDone(Downloader.this, this.result, this.stream);
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... task) {
			// Skips calls where the whole percent has not moved, which keeps notification updates
			// to at most about 100.
			if (this.percentOld != this.percent) {
				// container progress callback
				if (Downloader.this.listener != null) {
					Downloader.this.listener.onProgress(Downloader.this, this.percent, this.downloaded, this.length);
				}
				
				if (bNotifications) {
					ntRefresh(this.percent, this.downloaded, this.length);
				}
				
				this.percentOld = this.percent;
			}
		}
		
		@Override
		protected void onPostExecute(String param) {
			// On success a toast is shown only for file downloads; stream downloads finish
			// quietly.
			if (this.result) {
				// finish ok
				if (this.file != null && isErrorShow) {
					Toast.makeText(context, context.getResources().getString(R.string.downloaderItemFinished).replace("{item}", ntTitle), Toast.LENGTH_SHORT).show();
				}
				
				Debug.log("Downloader", "Item `" + ntTitle + "` finished", true);
			} else {
				// finished with error
				// deleting empty file - in case, that we are not downloading to file (stream mode), won't affect
				if (this.file != null) {
					// A failed file download never leaves a partial file behind.
					this.file.delete();
				}
				
				// error info dialog
				String errorMsg;
				switch (this.error) {
					case ERROR_TIMEDOUT: // timed out
						errorMsg = context.getResources().getString(R.string.downloaderErrorTimedout);
						if (isErrorShow) {
							DialogBoxes.box(context.getString(R.string.downloaderErrorTitle), errorMsg, context);
						}
						Debug.log("Downloader", "ERROR_TIMEDOUT: " + errorMsg, true);
						break;
					case ERROR_FILEWRITE: // file write failed
						errorMsg = context.getResources().getString(R.string.downloaderErrorFilewrite);
						if (this.file != null) {
							errorMsg = errorMsg.replace("{file}", this.file.getAbsolutePath());
						}
						if (isErrorShow) {
							DialogBoxes.box(context.getString(R.string.downloaderErrorTitle), errorMsg, context);
						}
						Debug.log("Downloader", "ERROR_FILEWRITE: " + errorMsg, true);
						break;
					case ERROR_UNKNOWNHOST: // server host not found
						errorMsg = context.getResources().getString(R.string.downloaderErrorUnknownHost);
						errorMsg = errorMsg.replace("{host}", host);
						if (isErrorShow) {
							DialogBoxes.box(context.getString(R.string.downloaderErrorTitle), errorMsg, context);
						}
						Debug.log("Downloader", "ERROR_UNKNOWNHOST: " + errorMsg, true);
						break;
					case ERROR_FILESIZE: // unsuccessful download (filesize)
						errorMsg = context.getString(R.string.downloaderErrorFilesize);
						errorMsg = errorMsg.replace("{file}", (this.file != null ? this.file.getAbsolutePath() : "null file"));
						if (isErrorShow) {
							DialogBoxes.box(context.getString(R.string.downloaderErrorTitle), errorMsg, context);
						}
						Debug.log("Downloader", "ERROR_FILESIZE: " + errorMsg, true);
						break;
					case ERROR_STREAMSIZE: // unsuccessful download (length)
						errorMsg = context.getString(R.string.downloaderErrorStreamsize);
						errorMsg = errorMsg.replace("{url}", this.url);
						if (isErrorShow) {
							DialogBoxes.box(context.getString(R.string.downloaderErrorTitle), errorMsg, context);
						}
						Debug.log("Downloader", "ERROR_STREAMSIZE: " + errorMsg, true);
						break;
					case ERROR_IOERROR: // input/output error
						errorMsg = context.getResources().getString(R.string.downloaderErrorIOError);
						if (isErrorShow) {
							DialogBoxes.box(context.getString(R.string.downloaderErrorTitle), errorMsg, context);
						}
						Debug.log("Downloader", "ERROR_IOERROR: " + errorMsg, true);
						break;
					case ERROR_RESULTCODE: // response code is an error
						errorMsg = context.getResources().getString(R.string.downloaderErrorResultCodeError);
						errorMsg = errorMsg.replace("{code}", this.code + "");
						if (isErrorShow) {
							DialogBoxes.box(context.getString(R.string.downloaderErrorTitle), errorMsg, context);
						}
						Debug.log("Downloader", "ERROR_RESULTCODE: " + errorMsg, true);
						break;
					case ERROR_RESET:
						errorMsg = context.getResources().getString(R.string.downloaderErrorReset);
						if (isErrorShow) {
							DialogBoxes.box(context.getString(R.string.downloaderErrorTitle), errorMsg, context);
						}
						Debug.log("Downloader", "ERROR_RESET: " + errorMsg, true);
						break;
					default:
						// unknown error
						if (isErrorShow) {
							Toast.makeText(context, context.getResources().getString(R.string.downloaderItemFailed).replace("{item}", ntTitle), Toast.LENGTH_SHORT).show();
						}
						Debug.log("Downloader", "Item `" + ntTitle + "` failed", true);
						break;
				}
				
				// container error callback
				if (Downloader.this.listener != null) {
					// onError comes before onFinish, and only on failure.
					Downloader.this.listener.onError(this.error);
				}
			}

			// container finnish callback
			if (Downloader.this.listener != null) {
				Downloader.this.listener.onFinish(Downloader.this, this.result, this.stream);
			}
			
			if (bNotifications) {
				ntClose();
			}
		}

		@Override
		protected void onCancelled() {
			// When the task is cancelled this runs in place of onPostExecute. No error dialog or
			// onError is issued, and onFinish reports false with no stream.
			super.onCancelled();
			
			// deleting empty file - in case, that we are not downloading to file (stream mode), won't affect
			if (this.file != null) {
				this.file.delete();
			}
			
			// container finnish callback
			if (Downloader.this.listener != null) {
				Downloader.this.listener.onFinish(Downloader.this, false, null);
			}

			if (bNotifications) {
				ntClose();
			}
		}

		public void refreshUI() {
			this.publishProgress();
		}
	}
	
	/**
	 * Set custom downloader notification title
	 * 
	 * @param title
	 */
	public void setNotificationTitle(String title) {
		this.ntTitle = title;
	}

	/**
	 * Create notification
	 */
	private void ntCreate() {
		this.ntManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ticker and title share one string with {item} replaced by ntTitle.
		this.ntNotification = new Notification(
			android.R.drawable.stat_sys_download,
			MainApplication.hThis.getString(R.string.downloaderNotificationTitle).replace("{item}", this.ntTitle),
			System.currentTimeMillis());
		
		Context context = MainApplication.hThis;
		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
		
		RemoteViews contentView = new RemoteViews(
				MainApplication.hThis.getPackageName(),
				R.layout.downloader_notification);
		contentView.setTextViewText(
				R.id.idDownloaderNotificationTitle,
				MainApplication.hThis.getString(R.string.downloaderNotificationTitle).replace("{item}", this.ntTitle));
		contentView.setTextViewText(
				R.id.idDownloaderNotificationStatus,
				MainApplication.hThis.getString(R.string.downloaderNotificationPercent).replace("{percent}", "0"));
		contentView.setTextViewText(R.id.idDownloaderNotificationSize, "0");
		contentView.setProgressBar(R.id.idDownloaderNotificationBar, 100, 0, false);
		this.ntNotification.contentView = contentView;
		this.ntNotification.contentIntent = pi;
		
		// Posted under the downloader id; ntRefresh and ntClose address the same entry.
		this.ntManager.notify(this.id, this.ntNotification);
	}
	
	/**
	 * Refresh notification
	 * 
	 * @param percent
	 * @param downloaded
	 * @param length
	 */
	private void ntRefresh(int percent, long downloaded, long length) {
		RemoteViews v = this.ntNotification.contentView;
		v.setProgressBar(R.id.idDownloaderNotificationBar, 100, percent, false);
		v.setTextViewText(
				R.id.idDownloaderNotificationStatus,
				MainApplication.hThis.getString(R.string.downloaderNotificationPercent).replace("{percent}", percent + ""));
		v.setTextViewText(
				R.id.idDownloaderNotificationSize,
				Utils.getBytedSize(downloaded, true) + "/" + Utils.getBytedSize(length, true));
		
		// Reusing the same id replaces the existing notification instead of adding one.
		this.ntManager.notify(this.id, this.ntNotification);
	}
	
	/**
	 * Close notification
	 */
	private void ntClose() {
		this.ntManager.cancel(this.id);
		this.ntManager = null;
		this.ntNotification = null;
	}
	
	/**
	 * Check for task cancelled.
	 * 
	 * @return isCancelled
	 */
	public boolean isCancelled() {
		// With no task, the download counts as cancelled.
		return (this.task != null ? this.task.isCancelled() : true);
	}
	
	/**
	 * Cancel task
	 * Executes listener onFinish() callback if provided
	 */
	public void cancel() {
		if (this.task != null) {
			// cancel the task
			if (!this.task.cancel(true)) {
				Debug.log("Cannot cancel download task `" + this.id + "`", true);
			}
			// display toast about canceling
			Toast.makeText(this.context, this.context.getResources().getString(R.string.downloaderItemCancelled).replace("{item}", this.ntTitle), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Get result of the file/stream download task
	 * 
	 * @return Downloading state
	 */
	public boolean getResult() {
		// Before any download has started, the result is false.
		return (this.task != null ? this.task.result : false);
	}
	
	/**
	 * Get downloaded stream
	 * 
	 * @return Downloaded raw stream. Null, if we dowloaded to the file
	 */
	public String getStream() {
		return (this.task != null ? this.task.stream : null);
	}
	
	/**
	 * Get downloaded file
	 * 
	 * @return Downloaded file. Null, if we downloaded to raw stream
	 */
	public File getFile() {
		return (this.task != null ? this.task.file : null);
	}
	
	/**
	 * Set one of callback listener <b>(optional)</b>
	 * 
	 * @param listener
	 */
	public void setDownloaderListener(DownloaderListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Enable/disable notifications
	 * 
	 * @param bNotifications
	 */
	public void setNotification(boolean bNotifications) {
		this.bNotifications = bNotifications;
	}
	
	/**
	 * Set custom object as parameter to this container. With this param you can identify your
	 * downloads on event callback
	 * 
	 * @param params
	 */
	public void setParams(Object params) {
		this.params = params;
	}
	
	/**
	 * Return current custom param
	 * 
	 * @return Parameter object
	 */
	public Object getParams() {
		return this.params;
	}
	
	/**
	 * Set custom POST data, that will be send to server
	 * For example, after creating new Downloader instance, call this method like: <i>setPostData(new ArrayList<NameValuePair>());</i>
	 * To add key-value, use add like: <i>add(new BasicNameValuePair("key", "value"));</i>
	 * 
	 * @param postData
	 */
	public void setPostData(List<NameValuePair> postData) {
		this.postData = postData;
	}
	
	/**
	 * Set credentials for HTTP auth
	 * Use before invoking <i>getFile()</i> or <i>getStream()</i>
	 * 
	 * @param user
	 * @param pass
	 */
	public void setHttpAuthCreds(String user, String pass) {
		// Credentials stay set for every later request on this instance; no method turns them off.
		this.isHttpAuth = true;
		this.httpAuthUser = user;
		this.httpAuthPass = pass;
	}
	
	/**
	 * Disable/enable showing dialog when network connection is not available
	 * 
	 * @param isErrorShow
	 */
	public void setIsConnectionErrorShow(boolean isErrorShow) {
		this.isConnectionErrorShow = isErrorShow;
	}
	
	/**
	 * Disable/enable showing dialog with errors info
	 * 
	 * @param isErrorShow
	 */
	public void setIsErrorShow(boolean isErrorShow) {
		// Sets both flags. Call setIsConnectionErrorShow afterwards if the connection dialog
		// should differ.
		this.isErrorShow = isErrorShow;
		this.isConnectionErrorShow = isErrorShow;
	}

	/**
	 * Interface for listening Downloader container callbacks
	 */
	public interface DownloaderListener {
		/**
		 * Callback executed on downloading started
		 * 
		 * @param downloader Downloader instance
		 */
		public void onStart(Downloader downloader);
		
		/**
		 * Callback executed on downloading progress
		 * 
		 * @param downloader Downloader instance
		 * @param percent Downloading percent
		 * @param downloaded Downloaded bytes
		 * @param length Size of the whole to downloading
		 */
		public void onProgress(Downloader downloader, int percent, long downloaded, long length);
		
		/**
		 * Callback executed when downloading finished or was cancelled
		 * 
		 * @param downloader Downloader instance
		 * @param result Downloading result
		 * @param stream Downloading result stream. Null, if we downloaded to file
		 */
		public void onFinish(Downloader downloader, boolean result, String stream);
		
		/**
		 * Callback executed in background when downloading finished
		 * 
		 * @param downloader Downloader instance
		 * @param result Downloading result
		 * @param stream Downloading result stream. Null, if we downloaded to file
		 */
		public void onDownloadDone(Downloader downloader, boolean result, String stream);
		
		/**
		 * Callback executed in case of error
		 * 
		 * @param error Downloader error code <i>ERROR_<ERRORNAME>
		 */
		public void onError(int error);
	}
}
