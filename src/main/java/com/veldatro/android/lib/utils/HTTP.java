/*
 * Fetches URLs with HTTP GET through one static Apache HttpClient with a thread-safe connection
 * pool, returning the whole body as bytes after undoing gzip or deflate content encoding. A call
 * made on the main looper thread is handed to a worker thread and awaited, while calls from other
 * threads fetch directly. getByteArray retries once on any failure except not-found, and the
 * string, stream, check and cookie helpers all build on it. A cookie or an auth flag is passed to
 * the next request through static fields, which the fetch clears once it has used them, so these
 * calls depend on requests not overlapping.
 */
package com.veldatro.android.lib.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HTTP {

	private static final String CHARSET = "UTF-8";
	
	/**
	 * Both timeouts are in milliseconds: 10 s to connect and 15 s of socket inactivity while
	 * reading.
	 */
	private static final int CONNECTION_TIMEOUT = 10 * 1000; //seconds * milliseconds
	private static final int READ_TIMEOUT = 15 * 1000; //seconds * milliseconds
	private static final int MAX_TOTAL_CONNECTIONS = 10;
	private static final String LOG_SOURCE = "HTTP";
	
	/**
	 * A named value where numbers are kept in string form and file contents as an InputStream,
	 * with filename set only for stream values.
	 */
	public static class Parameter {
		public String name;
		public String filename;
		public Object value;		
		public Parameter(String name, String value) {
			this.name = name;
			this.value = value;
		}
		public Parameter(String name, int value) {
			this.name = name;
			this.value = String.valueOf(value);
		}
		public Parameter(String name, long value) {
			this.name = name;
			this.value = String.valueOf(value);
		}
		/**
		 * The stream is opened here and must be closed by whoever consumes it. A null file leaves
		 * filename and value null.
		 */
		public Parameter(String name, File file) throws FileNotFoundException {
			this.name = name;
			if (file != null) {
				this.filename = file.getPath();
				this.value = new FileInputStream(file);
			}
		}
		
		@SuppressWarnings("deprecation")
		public Parameter(String name, File image, int maxSize) throws Exception {
			this.name = name;
			if (image != null) {
				Bitmap bitmap = BitmapAjaxCallback.getResizedImage(image.getAbsolutePath(), null, maxSize, true, 0);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			    out.close();
				ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
				this.filename = image.getPath();
				this.value = in;
			}
		}
		public Parameter(String name, String filename, InputStream value) {
			this.name = name;
			this.filename = filename;
			this.value = value;
		}
		public Parameter(String name, double value) {
			this.name = name;
			this.value = String.valueOf(value);
		}
		/**
		 * For example, new Parameter("id", 5) prints as "id=5".
		 */
		public String toString() {
			return String.format("%s=%s", this.name, String.valueOf(this.value));
		}
	}

	/**
	 * One-shot request state shared by every thread, consumed and reset by the next fetch.
	 */
	private static boolean useAuth = false;
	private static String cookie;
	
	/**
	 * Because run cannot throw, the fetched bytes or the failure are stored in public fields for
	 * the joining thread to read.
	 */
	private static class DownloadThread extends Thread {
		private URL url;
		public byte[] result;
		public Exception exception;
		
		public DownloadThread(URL url) {
			this.url = url;
		}
		
		@Override
		public void run() 
		{
			try {
				this.result = download(this.url);
			} catch (Exception e) {
				this.exception = e;
				this.result = null;
			}
		}
		
		public static byte[] download(URL url) throws Exception {
			
			long timer = Log.startTimerSafe();
			
			HttpGet request = new HttpGet(url.toString());
			request.setHeader("Accept-Encoding","gzip, deflate");
			request.setHeader("User-Agent", "Android");
						
			// the cookie is only sent with a single request
			if (cookie != null) {
				request.setHeader("Cookie", cookie);
				cookie = null;
			}
						
			// The flag is cleared right after the header is added, so only one request carries the
			// Authorization header.
			if (useAuth) {
				request.setHeader("Authorization", "Basic " + Base64.encodeToString("USERNAME:PASSWORD".getBytes(), Base64.NO_WRAP));
				
				useAuth = false;
			}
			
			HttpResponse response = client.execute(request);			
			HttpEntity responseEntity = response.getEntity();

			if (responseEntity == null) {
				throw new IOException("Empty response");
			}
			
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				// An unread error body would keep its connection out of the shared pool.
				responseEntity.consumeContent();
			}
			String contentEncoding = null;
			switch (statusCode) {
				case HttpStatus.SC_OK:
					Header contentEncodingHeader = response.getFirstHeader("Content-Encoding");
					if (contentEncodingHeader != null) {
						contentEncoding = contentEncodingHeader.getValue();
					}
					// Inflater(true) expects raw deflate data without a zlib header. Any other or
					// absent encoding is read as is.
					InputStream input = response.getEntity().getContent();
					if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
						input = new GZIPInputStream(input);
					} else if (contentEncoding != null && contentEncoding.equalsIgnoreCase("deflate")) {
						input = new InflaterInputStream(input, new Inflater(true));
					}					
					byte[] result = AQUtility.toBytes(input);
					
					// Size is rounded to whole kilobytes: a 1536-byte body logs as 2kb.
					Log.stopTimerSafe(timer, LOG_SOURCE, "download", "%s ... %dkb", url.toString(), Math.round((double)result.length / 1024));
					
					return result;
				case HttpStatus.SC_UNAUTHORIZED:
					throw new UnauthorizedException();
				// A 404 becomes Resources.NotFoundException, the one failure that getByteArray
				// does not retry.
				case HttpStatus.SC_NOT_FOUND:
					throw new Resources.NotFoundException();
				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
					throw new InternalServerException();
				default:
					throw new UnknownResponseException(statusCode);
			}
		}
	}
	
	/**
	 * Holds the worker for the current main-thread fetch, or null when none is running.
	 */
	private static DownloadThread thread;
	private static DefaultHttpClient client;
	
	static {
		// Configures HTTP/1.1 with UTF-8, no Expect: 100-continue, the timeouts above, at most 10
		// pooled connections in total, and http on port 80 and https on port 443.
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, CHARSET);
		HttpProtocolParams.setUseExpectContinue(params, false);
				
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
		ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);
				
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
					
		client = new DefaultHttpClient(conMgr, params);
	}
	
	// network access on the main thread is moved to a worker thread that is awaited
	private static byte[] download(URL url) throws Exception {
		if (isMainThread()) {
			// A worker that is still running from an earlier main-thread call is waited for before
			// it is replaced.
			if (thread != null) {
				thread.join();				
			}
			
			thread = new DownloadThread(url);
			
			try {
				thread.start();
				thread.join();
				byte[] result = thread.result;
				// The worker's failure is rethrown here so that callers see it as if they had
				// fetched directly.
				if (thread.exception != null) {
					throw thread.exception;
				}

				return result;
			} finally {
				// Clearing the field in finally keeps the next call from joining a worker that has
				// already finished, even after a failure.
				thread = null;
			}
		} else {
			return DownloadThread.download(url);
		}		
	}
	
	/**
	 * Any failure except not-found is logged and retried exactly once, and the second failure
	 * propagates to the caller.
	 */
	public static byte[] getByteArray(URL url) throws Exception { 		
 		try {
			return download(url);
		} catch (Resources.NotFoundException e) {
			Log.warn(LOG_SOURCE, "download", "%s ... not found!", url.toString());
			throw e;
		} catch (Exception e) {	  
			Log.warn(LOG_SOURCE, "download", "%s ... %s! retrying ...", url.toString(), e.toString());
			try {
				return download(url);
			} catch (Exception e2) {
				Log.error(LOG_SOURCE, "download", "%s ... %s!", url.toString(), e2.toString());
				throw e2;
			}			
		}		
	}	
	
	public static InputStream getBufferedStream(URL url) throws Exception {
		return new ByteArrayInputStream(getByteArray(url));
	}
	
	public static String getString(URL url) throws Exception {
		// The bytes are decoded with the platform default charset.
		return new String(getByteArray(url));
	}
	
	/**
	 * Returns true only if the fetched body starts with check. Any fetch failure yields false
	 * instead of an exception.
	 */
	public static boolean checkString(URL url, String check) {
 		try {
 			String content = getString(url);
 			if (content != null) {
 				return content.startsWith(check);
 			} else {
 				throw new IOException();
 			}			
		} catch (Exception e) {	  
		  return false;
		}
	}
	
	public static List<Cookie> getCookies(String url) throws Exception {
		// The body is discarded. The fetch only lets the server set cookies, and the list returned
		// is everything in the client's shared store, including cookies from earlier requests.
		getByteArray(new URL(url));
		return client.getCookieStore().getCookies();
	}
	
	public static byte[] getByteArrayWithCookie(URL url, String cookie) throws Exception {
		// The cookie is picked up by the next fetch on any thread and then cleared.
		HTTP.cookie = cookie;
		return getByteArray(url);
	}
	
	public static byte[] getByteArrayWithAuth(URL url) throws Exception {
		useAuth = true;
		return getByteArray(url);
	}
	
	/**
	 * Compares thread ids to tell whether the caller is running on the main looper's thread.
	 */
	private static boolean isMainThread() {
		long ui = Looper.getMainLooper().getThread().getId();
		long ci = Thread.currentThread().getId();

		return ui == ci;
	}
}
