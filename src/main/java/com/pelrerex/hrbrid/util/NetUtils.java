/*
 * Performs the app's HTTP traffic: form POSTs, generic OkHttp requests, file downloads and
 * multipart uploads, plus a check of the current network type. Every HttpURLConnection path first
 * goes through getConnection, which installs a TLS socket factory and hostname verifier as the
 * process-wide HttpsURLConnection defaults and then opens the URL. setConnectionParam then adds
 * the session cookie and device headers. post stores the session cookie from its first successful
 * response in the static SESSION_ID and SID, which later connections send back. Response bodies
 * are buffered by inputStream2ByteArray and turned into a string, a Gson JsonElement or Base64
 * text by readStream.
 */
package com.pelrerex.hrbrid.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.pelrerex.hrbrid.BinatoneApplication;
import com.pelrerex.hrbrid.common.interfs.IProgressListener;
import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.constant.NetworkState;
import com.pelrerex.hrbrid.constant.WebUrlConfig;
import com.pelrerex.hrbrid.topic.bean.rsp.NetworkDataRspData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * All members are static, so SESSION_ID, SID and sCurrentHost are shared by every caller and
 * thread with no synchronisation.
 */
public class NetUtils {
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
	public static final String METHOD_DELETE = "DELETE";
	public static final String METHOD_PUT = "PUT";

	/**
	 * Keys into the CONTENT_TYPE map that request uses to pick the body MIME type: 0 selects JSON,
	 * 1 selects a URL-encoded form.
	 */
	public static final byte CONTENT_TYPE_JSON = 0;
	public static final byte CONTENT_TYPE_STRING = 1;

	/**
	 * Chosen from the response Content-Type by request, uploadFile and uploadLog, then interpreted
	 * by readStream; a STREAM body is returned as Base64 text rather than raw bytes.
	 */
	public static final byte RESPONSE_TYPE_STREAM = 0;
	public static final byte RESPONSE_TYPE_STRING = 1;
	public static final byte RESPONSE_TYPE_JSON = 2;

	/**
	 * SESSION_ID is the full Cookie header value and SID only the sid value; for a cookie
	 * "sid=abc", post stores SESSION_ID "sid=abc;" and SID "abc".
	 */
	public static String SESSION_ID = "";
	public static String SID = "";

	private static final String TAG = "NetUtils";
	/**
	 * Both are in milliseconds; request and the upload methods take seconds and fall back to these
	 * 30000 ms values when their argument is zero or negative.
	 */
	public static final int CONNECT_TIMEOUT = 30 * 1000;
	public static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * Overwritten with the host of each URL passed to request, so it reflects only the most recent
	 * call.
	 */
	private static String sCurrentHost = "";

	// Platform hostname verifier, captured before getConnection replaces the default one
	private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * No active network gives DISCONNECT; any type other than mobile or Wi-Fi also gives
	 * DISCONNECT, so isNetworkConnected is false on such networks.
	 */
	public static byte getNetworkState(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
		if (activeNetworkInfo == null) {
			return NetworkState.DISCONNECT;
		} else {
			int type = activeNetworkInfo.getType();
			if (type == ConnectivityManager.TYPE_MOBILE) {
				return NetworkState.MOBILE_DATA;
			} else if (type == ConnectivityManager.TYPE_WIFI) {
				return NetworkState.WIFI;
			}
		}
		return NetworkState.DISCONNECT;
	}

	/**
	 * @Description 判断网络是否连接(mobile或wifi)
	 **/
	public static boolean isNetworkConnected(Context context) {
		return getNetworkState(context) != NetworkState.DISCONNECT;
	}

	/**
	 * @Description 判断是否wifi连接
	 **/
	public static boolean isWifiConnected(Context context) {
		// Gives the same answer as comparing getNetworkState with WIFI, but queries
		// ConnectivityManager directly.
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null) {
			if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @Description post请求
	 **/
	public static String post(String url, Map<String, Object> map, boolean containHost) {
		LogUtil.log(TAG + " post host:" + WebUrlConfig.SERVER_HOST + ",url:" + url + ",args:" + map + "SESSION_ID:" + SESSION_ID);
		// post returns null without opening a connection when checkAndLogin rejects the URL.
		if (!checkAndLogin(url)) {
			return null;
		}
		String result = null;
		try {
			// With containHost false, url is a path appended to WebUrlConfig.SERVER_HOST; with
			// true it must be a complete URL.
			HttpURLConnection connection = getConnection(url, containHost);
			if (null != connection) {
				String param = getParams(map);
				connection.setRequestMethod(METHOD_POST);
				connection.setConnectTimeout(CONNECT_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);
				connection.setDoOutput(true);
				connection.setDoInput(true);

				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				// The length uses the platform default charset, the same encoding used to write
				// the body below, so the header matches the bytes sent.
				connection.setRequestProperty("Content-Length", String.valueOf(param.getBytes().length));
				
				// Must run before getOutputStream, because HttpURLConnection refuses new request
				// properties once it has connected.
				setConnectionParam(connection);

				// add request param
				OutputStream outStream = connection.getOutputStream();
				outStream.write(param.getBytes());
				outStream.flush();
				outStream.close();

				int code = connection.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					// The cookie is captured only while no session is stored, so the first
					// successful POST fixes the session and later responses do not replace it.
					if (TextUtils.isEmpty(SESSION_ID)) {
						String headerName = null;
						for (int i = 0; (headerName = connection.getHeaderFieldKey(i)) != null; i++) {
							if (headerName.equalsIgnoreCase("Set-Cookie")) {
								String cookieVal = connection.getHeaderField(i);
								// Splitting on ";" separates the name=value pair from cookie
								// attributes; a sid entry starts SESSION_ID afresh and a remember
								// entry is appended after it.
								String[] splitCookies = cookieVal.split(";");
								for (String cookie : splitCookies) {
									if (cookie.startsWith("sid")) {
										SESSION_ID = cookie + ";";
										SID = cookie.replace("sid=", "");
									}
									if (cookie.startsWith("remember")) {
										SESSION_ID += cookie;
									}
								}
							}
						}
					}
					// The session cookie is set before the body is read, so it is stored even if
					// reading the body then throws.
					result = readStreamString(connection.getInputStream());
				} else {
					LogUtil.log("请求网络失败，服务端返回码：" + code);
				}
				connection.disconnect();
			} else {
				LogUtil.log("获取HttpConnectTion失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.log("请求网络失败，异常信息：" + e.toString());
		}
		LogUtil.log("请求url：" + url + "----请求结果：" + result);
		return result;
	}

	/**
	 * Shared by post, uploadFile and uploadLog so that every HttpURLConnection request carries the
	 * same cookie and device headers.
	 */
	private static void setConnectionParam(HttpURLConnection connection) {
		if (connection == null) {
			return;
		}
		if (!TextUtils.isEmpty(SESSION_ID)) {
			connection.setRequestProperty("Cookie", SESSION_ID);
		}

		BinatoneApplication application = BinatoneApplication.getInstance();
	    // An empty language is filled in by LanguageUtil first, so the Accept-Language
	    // header below is set only after that call has run.
	    if (TextUtils.isEmpty(LanguageUtil.languageAssign)){
			LanguageUtil.initLanguage(application);
        }
		
		connection.setRequestProperty("Accept-Language", LanguageUtil.languageAssign);
		// S-appVer is omitted while the stored version code is still zero.
		if (GlobalInfo.appVerInfo.curVerCode != 0) {
			connection.setRequestProperty("S-appVer", String.valueOf((int) GlobalInfo.appVerInfo.curVerCode));
		}
		connection.setRequestProperty("S-plat", "android");
		connection.setRequestProperty("S-osVer", Build.VERSION.RELEASE);
		// The TimeUtils value is multiplied by 3600 and truncated, so 5.5 becomes 19800 and -8
		// becomes -28800.
		connection.setRequestProperty("S-timezone", String.valueOf((int) (TimeUtils.getTimeZone() * 3600.0F)));
		connection.setRequestProperty("S-model", Build.MODEL);
		connection.setRequestProperty("S-status", "3");
		connection.setRequestProperty("S-channelId", BinatoneConfig.CHANNELID);
		// Any state other than WIFI, including DISCONNECT, is reported as "g".
		connection.setRequestProperty("S-netWork", NetUtils.getNetworkState(application)==NetworkState.WIFI ? "wifi" : "g");
		
	}

	/**
	 * Serialises the object to JSON and copies only its top-level keys; nested objects and arrays
	 * stay as org.json values whose toString is their JSON text. Throws when the JSON is not an
	 * object, because the JSONObject constructor rejects it.
	 */
	private static HashMap<String, Object> parseParams(Object object) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		String json = JsonParser.getJson(object);
		JSONObject jsonObj = new JSONObject(json);
		Iterator<String> keys = jsonObj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object objVal = jsonObj.opt(key);
			map.put(key, objVal);
		}
		return map;
	}

	/**
	 * Keys are written as they are and values are URL-encoded, with null values sent as empty; a
	 * null or empty map gives "". For {a=1, b="x y"} the result is "a=1&b=x+y", in HashMap
	 * iteration order.
	 */
	private static String getParams(Map<String, Object> params) {
		String param = "";
		if (params != null && params.size() > 0) {
			Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
			StringBuilder sb = new StringBuilder();
			while (iter.hasNext()) {
				Map.Entry<String, Object> entry = iter.next();
				sb.append(entry.getKey());
				String str = "";
				Object ent = entry.getValue();
				if (ent != null) {
					str = ent.toString();
				}
				sb.append("=").append(encodeParameter(str)).append("&");
			}
			// Removes the "&" that follows the last pair.
			sb.deleteCharAt(sb.lastIndexOf("&"));
			param = sb.toString();
		}
		return param;
	}

	/**
	 * Null and empty input give "", as does any encoding exception; URLEncoder turns spaces into
	 * "+" and non-ASCII characters into %XX sequences of their UTF-8 bytes.
	 */
	public static String encodeParameter(String value) {
		if (value == null || value.equals("")) {
			return "";
		}
		try {
			return URLEncoder.encode(new String(value.getBytes(), "UTF-8"), "UTF-8");
		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * @Description 下载文件
	 **/
	public static boolean downloadFile(String urlPath, String fileName, String saveDir, IProgressListener listener) {
		// Returns false when offline, when no connection can be opened, on a non-200 code or on an
		// IOException; true only after the whole body has been written to the file. No method is
		// set, so the request is a GET.
		boolean res = false;
		if (!isNetworkConnected(BinatoneApplication.getInstance())) {
			return res;
		}
		try {
			HttpURLConnection connection = getConnection(urlPath, true);
			if (connection == null) {
				return res;
			}
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				// An empty or null fileName falls back to the name taken from the URL.
				File saveFile = FileUtil.createFile(saveDir, TextUtils.isEmpty(fileName) ? com.pelrerex.sdk.util.StringUtil.getFileNameFromUrl(urlPath) : fileName);
				FileOutputStream fos = new FileOutputStream(saveFile);
				InputStream in = connection.getInputStream();
				try {
					// Progress is the percentage of Content-Length downloaded, and each percentage
					// is reported once and in increasing order; with 1,000,000 bytes expected, the
					// first 102,400-byte read reports 10. When the server sends no length,
					// getContentLength is -1, every percentage is negative, and nothing is
					// reported.
					int totalSize = connection.getContentLength();
					int len;
					int alreadyDown = 0;
					byte[] buffer = new byte[1024 * 100];
					int lastProcess = -1;
					while ((len = in.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						if (listener != null) {
							alreadyDown = alreadyDown + len;
							float process = (float) alreadyDown / totalSize;
							int cur = (int) (process * 100);
							if (cur > lastProcess) {
								listener.onProgressChanged(cur);
								lastProcess = cur;
							}
						}
					}
					fos.flush();
				} finally {
					fos.close();
					in.close();
				}
				res = true;
			}
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * @Description 下载文件
	 **/
	public static byte[] downloadFile(String urlPath) {
		// Returns null when offline, when no connection opens, on a non-200 code or on an
		// IOException; otherwise the whole body held in memory.
		byte[] result = null;
		if (isNetworkConnected(BinatoneApplication.getInstance())) {
			try {
				HttpURLConnection connection = getConnection(urlPath, true);
				if (connection == null) {
					return result;
				}
				connection.setConnectTimeout(CONNECT_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);
				int code = connection.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					InputStream in = connection.getInputStream();
					try {
						result = inputStream2ByteArray(in);
					} finally {
						in.close();
					}
				}
				connection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Copies the stream into memory until end of stream; a null stream gives an empty array. It
	 * does not close the stream, so callers close it.
	 */
	private static final byte[] inputStream2ByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (is != null) {
			byte[] buffer = new byte[1024 * 100];
			int len = 0;
			while ((len = is.read(buffer, 0, 100)) != -1) {
				bos.write(buffer, 0, len);
			}
		}
		return bos.toByteArray();
	}

	/**
	 * Each call builds a new TLS context that checks certificates against the system trust store
	 * and makes it, together with a new MyHostnameVerifier, the default for all
	 * HttpsURLConnections opened later in the process. If that setup throws, the error is only
	 * printed and the previous defaults stay. Returns null for an empty urlPath, and an http URL
	 * yields a plain connection that uses neither default.
	 */
	public static HttpURLConnection getConnection(String urlPath, boolean containHost) throws IOException {
		HttpURLConnection result = null;
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, new TrustManager[] { new MyTrustManager() }, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			if (containHost) {
				HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier(urlPath));
			} else {
				HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier(WebUrlConfig.SERVER_HOST + urlPath));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(urlPath)) {
			URL url = null;
			if (containHost) {
				url = new URL(urlPath);
				result = (HttpURLConnection) url.openConnection();
			} else {
				url = new URL(WebUrlConfig.SERVER_HOST + urlPath);
				result = (HttpURLConnection) url.openConnection();
			}
		}
		return result;
	}

	/**
	 * Chooses the conversion from the response type: STRING gives a String, JSON a Gson
	 * JsonElement, and any other value Base64 text of the raw bytes.
	 */
	private static Object readStream(InputStream is, byte responseType) throws IOException {
		if (responseType == RESPONSE_TYPE_STRING) {
			return readStreamString(is);
		} else if (responseType == RESPONSE_TYPE_JSON) {
			return readStreamJson(is);
		} else {
			byte[] b = inputStream2ByteArray(is);
			// Base64.DEFAULT inserts line breaks into long output, so callers receive multi-line
			// text for large bodies.
			return Base64.encodeToString(b, 0, b.length, Base64.DEFAULT);
		}
	}

	/**
	 * Decodes with the platform default charset, which is UTF-8 on Android.
	 */
	private static String readStreamString(InputStream is) throws IOException {
		byte[] b = inputStream2ByteArray(is);
		return new String(b);
	}

	private static JsonElement readStreamJson(InputStream is) throws IOException {
		return JsonParser.getJsonElement(readStreamString(is));
	}

	private static SSLSocketFactory createSSLSocketFactory() {
		SSLSocketFactory ssfFactory = null;
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, new TrustManager[] { new TrustAllCerts() }, new SecureRandom());
			ssfFactory = sc.getSocketFactory();
		} catch (Exception e) {
		}
		return ssfFactory;
	}

	public static boolean checkAndLogin(String server) {

		return true;
	}

	/**
	 * Gives the OkHttp client in request the platform's own host check, independent of the
	 * verifier getConnection installs as the HttpsURLConnection default.
	 */
	private static class PlatformHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			boolean verified = DEFAULT_HOSTNAME_VERIFIER.verify(hostname, session);
			LogUtil.log(TAG + " PlatformHostnameVerifier verify res:" + verified);
			return verified;
		}
	}

	private static class TrustAllCerts implements X509TrustManager {
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}
	}

	private static class MyHostnameVerifier implements HostnameVerifier {
		/**
		 * Holds the full request URL, already prefixed with SERVER_HOST when getConnection was
		 * given only a path; verify reduces it to a host with UrlUtil.getHost.
		 */
		private String url;

		MyHostnameVerifier(String url) {
			this.url = url;
		}

		/**
		 * Whatever the host comparison finds, the result is always what the platform verifier
		 * returns, so the branches below only affect logging.
		 */
		@Override
		public boolean verify(String hostname, SSLSession session) {
			if (hostname.equals(UrlUtil.getHost(url))) {
				LogUtil.log(TAG + " comm host-------------------");
			} else {
				hostname.contains("maps.googleapis.com");
			}
			boolean verified = DEFAULT_HOSTNAME_VERIFIER.verify(hostname, session);
			LogUtil.log(TAG + " MyHostnameVerifier verify:" + verified);
			return verified;
		}
	}

	/**
	 * Used by getConnection so HTTPS connections are validated against the system CA store; every
	 * check is forwarded to the platform manager found in the constructor.
	 */
	private static class MyTrustManager implements X509TrustManager {
		private final X509TrustManager defaultTrustManager;

		// Delegates to the platform's default trust store
		MyTrustManager() throws GeneralSecurityException {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the system's default trusted certificates;
			// the first X509TrustManager it returns is kept.
			factory.init((KeyStore) null);
			X509TrustManager found = null;
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					found = (X509TrustManager) manager;
					break;
				}
			}
			if (found == null) {
				// getConnection catches this exception, so in that case the previously installed
				// default socket factory stays in use.
				throw new GeneralSecurityException("No default X509TrustManager");
			}
			defaultTrustManager = found;
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return defaultTrustManager.getAcceptedIssuers();
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			defaultTrustManager.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// Throws CertificateException when the chain does not lead to a trusted CA, which
			// aborts the TLS handshake.
			defaultTrustManager.checkServerTrusted(chain, authType);
		}
	}

	/**
	 * Maps the CONTENT_TYPE_* codes to the MIME types request uses for its body; any other code
	 * finds no entry and yields null.
	 */
	private static final HashMap<Byte, String> CONTENT_TYPE = new HashMap<>();
	static {
		CONTENT_TYPE.put(CONTENT_TYPE_JSON, "application/json; charset=utf-8");
		CONTENT_TYPE.put(CONTENT_TYPE_STRING, "application/x-www-form-urlencoded; charset=utf-8");
	}

	/**
	 * Builds a new OkHttpClient for each call and runs it synchronously on the calling thread. The
	 * result holds the HTTP code, message, headers and converted body for any status, -2 after an
	 * IOException, or -3 when no response object is returned.
	 */
	public static NetworkDataRspData request(String method, String url, byte contentType, Object param, final HashMap<String, String> header, int connectTimeoutInSec) {
		LogUtil.log(TAG + " request method:" + method + ",url:" + url + ",conType:" + contentType + ",param:" + param + ",header:" + header + ",timeout:" + connectTimeoutInSec);
		sCurrentHost = UrlUtil.getHost(url);
		// connectTimeoutInSec is turned into milliseconds, so 10 gives 10000 ms; zero or less uses
		// CONNECT_TIMEOUT, and the read timeout is always READ_TIMEOUT.
		OkHttpClient client = new OkHttpClient.Builder().hostnameVerifier(new PlatformHostnameVerifier())
				.connectTimeout(connectTimeoutInSec > 0 ? connectTimeoutInSec * 1000 : CONNECT_TIMEOUT, TimeUnit.MILLISECONDS).readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
				.addInterceptor(new Interceptor() {
					@Override
					public Response intercept(Chain chain) throws IOException {
						Request.Builder builder = chain.request().newBuilder();
						// addHeader appends instead of replacing, and S-netWork is computed when
						// the request is sent, after the caller's headers have been added.
						if (header != null && header.size() > 0) {
							for (Map.Entry<String, String> entry : header.entrySet()) {
								builder.addHeader(entry.getKey(), entry.getValue());
							}

						}
						BinatoneApplication application = BinatoneApplication.getInstance();
						builder.addHeader("S-netWork", NetUtils.getNetworkState(application) == NetworkState.WIFI ? "wifi" : "g");
						return chain.proceed(builder.build());
					}
				}).build();

		String parameter = "";
		if (param != null) {
			// Text that does not start with "{" is wrapped in braces before being passed to
			// JsonParser.getJson, so "a:1" becomes "{a:1}".
			if (contentType == CONTENT_TYPE_JSON) {
				if (param.toString().startsWith("{")) {
					parameter = JsonParser.getJson(param);
				} else {
					parameter = JsonParser.getJson("{" + param + "}");
				}
			} else {// 作为form表单提交
				// JSON-looking input is flattened and encoded by getParams; if parseParams throws,
				// the map stays null and the body is empty. Any other value is sent verbatim
				// without URL-encoding.
				if (param.toString().startsWith("{")) {// 参数时json格式
					HashMap<String, Object> map = null;
					try {
						map = parseParams(param);
					} catch (Exception e) {
						e.printStackTrace();
					}
					parameter = getParams(map);
				} else {// 作为字符串处理
					parameter = param.toString();
				}
			}
		}
		RequestBody requestBody = null;
		if (!METHOD_GET.equalsIgnoreCase(method)) {
			requestBody = FormBody.create(MediaType.parse(CONTENT_TYPE.get(contentType)), parameter);
		} else {
			if (parameter.length() > 0) {
				if (url.indexOf("?") != -1) {
					url = url + "&" + parameter;
				} else {
					url = url + "?" + parameter;
				}
			}
		}

		// The method is upper-cased because OkHttp compares method names exactly; GET gets a null
		// body here, as OkHttp rejects a body for GET.
		Request request = new Request.Builder().method(method.toUpperCase(), requestBody).url(url).build();
		Call call = client.newCall(request);
		NetworkDataRspData rsp = new NetworkDataRspData();
		try {
			Response okResponse = call.execute();
			if (okResponse == null) {
				rsp.setStatus(-3);
			} else {
				rsp.setStatus(okResponse.code());
				rsp.setMessge(okResponse.message());
				// Multiple values of one header are joined with commas and empty values skipped,
				// so two Set-Cookie values "a" and "b" become "a,b".
				HashMap<String, String> headerMap = new HashMap<>();
				Set<String> names = okResponse.headers().names();
				for (String name : names) {
					List<String> values = okResponse.headers(name);
					int len = values == null ? 0 : values.size();
					if (len > 0) {
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < len; i++) {
							String v = values.get(i);
							if (TextUtils.isEmpty(v)) {
								continue;
							}
							sb.append(v);
							if (i < len - 1) {
								sb.append(",");
							}
						}
						headerMap.put(name, sb.toString());
					}
				}
				rsp.setHeader(headerMap);
				// "json" is checked before "text", so "text/json" is parsed as JSON; a missing
				// header gives "" and the body comes back as Base64, e.g. for "image/png".
				String header_contentType = okResponse.header("Content-Type", "");
				byte responseType = RESPONSE_TYPE_STREAM;
				if (header_contentType.indexOf("json") != -1) {
					responseType = RESPONSE_TYPE_JSON;
				} else if (header_contentType.indexOf("text") != -1) {
					responseType = RESPONSE_TYPE_STRING;
				}
				rsp.setData(readStream(okResponse.body().byteStream(), responseType));
			}
		} catch (IOException e) {
			e.printStackTrace();
			rsp.setStatus(-2);
			LogUtil.log(TAG + " network err---------:" + e.getMessage());
		}
		return rsp;
	}

	/**
	 * Sends an asynchronous GET and only logs the outcome; the callbacks run on OkHttp's
	 * dispatcher thread, not the caller's.
	 */
	public static void testOkHttp(String url) {
		Request request = new Request.Builder().get().url(url).build();
		OkHttpClient client = new OkHttpClient();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				LogUtil.log(TAG + " onFailure:" + e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String resp = response.body().string();
				LogUtil.log(TAG + " onResponse:" + resp);
			}
		});

	}

	/**
	 * Unlike downloadFile, it does not check connectivity and lets IOExceptions reach the caller.
	 * It reports -1 to the listener when no connection opens or the code is not 200, and only a
	 * null name falls back to the name taken from the URL.
	 */
	public static void downloadMusicFile(String path, String name, String saveDir, IProgressListener listener) throws MalformedURLException, IOException {
		HttpURLConnection connection = getConnection(path, true);
		if (connection == null) {
			if (listener != null)
				listener.onProgressChanged(-1);
			return;
		}

		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		int code = connection.getResponseCode();
		if (code == HttpURLConnection.HTTP_OK) {
			File saveFile = FileUtil.createFile(saveDir, name == null ? com.pelrerex.sdk.util.StringUtil.getFileNameFromUrl(path) : name);
			FileOutputStream fos = new FileOutputStream(saveFile);
			InputStream in = connection.getInputStream();
			try {
				int totalSize = connection.getContentLength();
				int len;
				int alreadyDown = 0;
				byte[] buffer = new byte[1024 * 10];
				int lastProcess = -1;
				while ((len = in.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					alreadyDown = alreadyDown + len;
					float process = (float) alreadyDown / totalSize;
					int cur = (int) (process * 100);
					if (cur > lastProcess) {
						if (listener != null)
							listener.onProgressChanged(cur);
						lastProcess = cur;
					}
				}
				fos.flush();
			} finally {
				in.close();
				fos.close();
			}
		} else {
			if (listener != null) {
				// The failure is logged only when a listener is present.
				LogUtil.e(TAG, "请求下载音乐地址失败：" + code);
				listener.onProgressChanged(-1);
			}
		}
		connection.disconnect();
	}

	/**
	 * Sends a multipart POST with one text part per top-level parameter and one file part named
	 * "file". Returns the converted response body on HTTP 200 and null on any other code or
	 * exception.
	 */
	public static Object uploadFile(String url, File file, Map<String, String> headers, Object param, String fileType, int connectTimeout, IProgressListener listener) {
		Object obj = null;
		InputStream is = null;
		try {
			// A fresh random UUID is used per request as the part boundary, so it is very unlikely
			// to occur inside the file or field data.
			String BOUNDARY = UUID.randomUUID().toString(); // 这个随便，只要是字符串就可以了
			String PREFIX = "--", LINE_END = "\r\n";
			String CONTENT_TYPE = "multipart/form-data"; // 内容类型
			HttpURLConnection conn = getConnection(url, true);
			if (conn == null) {
				return obj;
			}

			// The value is in seconds and sets both timeouts, so 60 gives 60000 ms; zero or less
			// uses CONNECT_TIMEOUT for both.
			conn.setConnectTimeout(connectTimeout > 0 ? connectTimeout * 1000 : CONNECT_TIMEOUT);
			conn.setReadTimeout(connectTimeout > 0 ? connectTimeout * 1000 : CONNECT_TIMEOUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			// Runs before the caller's headers so that setRequestProperty lets those headers
			// replace default ones of the same name.
			setConnectionParam(conn);

			if (headers != null && headers.size() > 0) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";" + "boundary" + "=" + BOUNDARY);

			StringBuilder sb = new StringBuilder();

			LogUtil.log(TAG + " uploadFile param:" + param);
			if (param != null) {
				// A param that does not serialise to a JSON object makes parseParams throw, which
				// ends the upload with a null result.
				HashMap<String, Object> map = parseParams(param);
				if (!map.isEmpty()) {
					for (Map.Entry<String, Object> entry : map.entrySet()) {
						sb.append(PREFIX);
						sb.append(BOUNDARY);
						sb.append(LINE_END);
						sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
						sb.append("Content-Type: text/plain; charset=UTF-8" + LINE_END);
						sb.append(LINE_END);
						sb.append(entry.getValue());
						sb.append(LINE_END);
					}
				}
			}
			StringBuffer fileSb = new StringBuffer();
			fileSb.append(PREFIX);
			fileSb.append(BOUNDARY);
			fileSb.append(LINE_END);
			/**
			 * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
			 * filename是文件的名字，包含后缀名的 比如:abc.png
			 */
			fileSb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
			fileSb.append("Content-Type: " + fileType + "; charset=UTF-8" + LINE_END);
			fileSb.append(LINE_END);

			// The closing delimiter is the boundary with "--" before and after it, followed by
			// CRLF; all its characters are ASCII, so the default charset gives the same bytes as
			// UTF-8.
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();

			is = new FileInputStream(file);

			int fileLen = (int) file.length();

			// Content-Length must equal the bytes written below: the fields, the file header, the
			// file, the CRLF before the closing boundary, and the closing boundary, the headers
			// counted in UTF-8 bytes as they are written.
			int allLen = (sb.toString().getBytes("UTF-8").length + fileSb.toString().getBytes("UTF-8").length + fileLen + end_data.length + LINE_END.length());

			LogUtil.log(TAG + " uploadFile fileSize:" + fileLen + ",fileLen:" + file.length() + ",dataLength:" + allLen);
			// With a 36-character UUID, end_data is 42 bytes; 120 bytes of fields, a 150-byte file
			// header and a 1000-byte file give 120 + 150 + 1000 + 42 + 2 = 1314.
			conn.setRequestProperty("Content-Length", String.valueOf(allLen));
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(sb.toString().getBytes("UTF-8")); // 发送表单字段数据
			outStream.write(fileSb.toString().getBytes("UTF-8"));
			byte[] buffer = new byte[1024 * 10];
			int len = 0;
			int result = 0;
			int lastProcess = -1;
			while ((len = is.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
				result += len;
				// The percentage is rounded, so 10240 bytes of a 50000-byte file reports 20; an
				// empty file never enters the loop and reports no progress.
				int cur = Math.round(((float) result / fileLen) * 100);
				if (cur > lastProcess) {
					if (listener != null) {
						listener.onProgressChanged(cur);
					}
					lastProcess = cur;
				}
			}
			// The finally block closes the file stream again when an exception stops the upload
			// before this point.
			is.close();
			outStream.write(LINE_END.getBytes());
			outStream.write(end_data);
			outStream.flush();
			outStream.close();

			// A missing Content-Type gives a String here, whereas request returns Base64 in that
			// case; "json" gives a JsonElement and any other non-text type Base64.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { // 从返回的输入流读取响应信息
				byte responseType = RESPONSE_TYPE_STRING;
				String respType = conn.getHeaderField("Content-Type");
				
				if (respType != null) {
					if ((respType.indexOf("json") != -1)) {
						responseType = RESPONSE_TYPE_JSON;
					} else if ((respType.indexOf("text") == -1)) {
						responseType = RESPONSE_TYPE_STREAM;
					}
				}
				obj=readStream(conn.getInputStream(), responseType);
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return obj;
	}
	
	/**
	 * Builds the same multipart request as uploadFile; the string map is serialised to JSON and
	 * flattened by parseParams, so each entry becomes one text part.
	 */
	public static Object uploadLog(String url, File file, Map<String, String> headers, Map<String, String> param, String fileType, int connectTimeout, IProgressListener listener) {
		Object obj = null;
		InputStream is = null;
		try {
			String BOUNDARY = UUID.randomUUID().toString(); // 这个随便，只要是字符串就可以了
			String PREFIX = "--", LINE_END = "\r\n";
			String CONTENT_TYPE = "multipart/form-data"; // 内容类型
			HttpURLConnection conn = getConnection(url, true);
			if (conn == null) {
				return obj;
			}

			conn.setConnectTimeout(connectTimeout > 0 ? connectTimeout * 1000 : CONNECT_TIMEOUT);
			conn.setReadTimeout(connectTimeout > 0 ? connectTimeout * 1000 : CONNECT_TIMEOUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			setConnectionParam(conn);

			if (headers != null && headers.size() > 0) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";" + "boundary" + "=" + BOUNDARY);

			StringBuilder sb = new StringBuilder();

			LogUtil.log(TAG + " uploadFile param:" + param);
			if (param != null) {
				// Field order follows the HashMap that parseParams returns, not the caller's map.
				HashMap<String, Object> map = parseParams(param);
				if (!map.isEmpty()) {
					for (Map.Entry<String, Object> entry : map.entrySet()) {
						sb.append(PREFIX);
						sb.append(BOUNDARY);
						sb.append(LINE_END);
						sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
						sb.append("Content-Type: text/plain; charset=UTF-8" + LINE_END);
						sb.append(LINE_END);
						sb.append(entry.getValue());
						sb.append(LINE_END);
					}
				}
			}
			StringBuffer fileSb = new StringBuffer();
			fileSb.append(PREFIX);
			fileSb.append(BOUNDARY);
			fileSb.append(LINE_END);
			/**
			 * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
			 * filename是文件的名字，包含后缀名的 比如:abc.png
			 */
			fileSb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
			fileSb.append("Content-Type: " + fileType + "; charset=UTF-8" + LINE_END);
			fileSb.append(LINE_END);

			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();

			is = new FileInputStream(file);

			int fileLen = (int) file.length();

			// Same byte count as in uploadFile.
			int allLen = (sb.toString().getBytes("UTF-8").length + fileSb.toString().getBytes("UTF-8").length + fileLen + end_data.length + LINE_END.length());

			LogUtil.log(TAG + " uploadFile fileSize:" + fileLen + ",fileLen:" + file.length() + ",dataLength:" + allLen);
			conn.setRequestProperty("Content-Length", String.valueOf(allLen));
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(sb.toString().getBytes("UTF-8")); // 发送表单字段数据
			outStream.write(fileSb.toString().getBytes("UTF-8"));
			byte[] buffer = new byte[1024 * 10];
			int len = 0;
			int result = 0;
			int lastProcess = -1;
			while ((len = is.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
				result += len;
				int cur = Math.round(((float) result / fileLen) * 100);
				if (cur > lastProcess) {
					if (listener != null) {
						listener.onProgressChanged(cur);
					}
					lastProcess = cur;
				}
			}
			is.close();
			outStream.write(LINE_END.getBytes());
			outStream.write(end_data);
			outStream.flush();
			outStream.close();

			// The response is converted only on HTTP 200; any other code returns null with no
			// error reported.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { // 从返回的输入流读取响应信息
				byte responseType = RESPONSE_TYPE_STRING;
				String respType = conn.getHeaderField("Content-Type");
				
				if (respType != null) {
					if ((respType.indexOf("json") != -1)) {
						responseType = RESPONSE_TYPE_JSON;
					} else if ((respType.indexOf("text") == -1)) {
						responseType = RESPONSE_TYPE_STREAM;
					}
				}
				obj=readStream(conn.getInputStream(), responseType);
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return obj;
	}

}
