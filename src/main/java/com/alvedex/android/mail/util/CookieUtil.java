/*
 * Copies cookies held by the app's HTTP client into the WebView's CookieManager, so web content in
 * a WebView carries the same cookies. saveCookies reads the client's static cookie store and hands
 * it to saveCookes, which passes each cookie to setWebViewCookie. That method formats the cookie
 * with getCookieStr, sets it for an http URL built from the cookie's domain, and syncs after each
 * one.
 */
package com.alvedex.android.mail.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.plugin.http.AlvedexHttpClient;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class CookieUtil {
	
	static Logger log = Logger.getLogger(CookieUtil.class);
	
	public static final String KEY_SESSION_ID = "jsessionid";
	public static final String KEY_TOKEN = "TOKEN_COOKIE";
	
	
	/** 保存http请求里的cookie 到 WebView */
	public static void saveCookies(Context context) {
		// Nothing is copied when the static store is null.
		CookieStore cs = AlvedexHttpClient.cookieStore;
		if (cs != null) {
			saveCookes(context, cs);
		}
	}
	
	public static void saveCookes(Context context, CookieStore cs) {
		List<Cookie> cookies = cs.getCookies();
		if (cookies != null && !cookies.isEmpty()) {
			// Walks from the last cookie down to index 0, so every cookie is passed
			// to the WebView.
			for (int i = cookies.size() - 1; i >= 0; i--) {
				Cookie c = cookies.get(i);
				log.d("cookie name:" + c.getName());
				log.d("cookie domain:" + c.getDomain());
				log.d("domain:" + c.getDomain());
				setWebViewCookie(context, c);
			}
		}
	}
	
	
	/************************webview cookie***************************/
	public static String getCookieStr(Cookie currentCookie) {
		if (currentCookie != null) {
			return currentCookie.getName() + "=" + currentCookie.getValue() + ";domain=" + currentCookie.getDomain();
		}
		return null;
	}

	public static void setWebViewCookie(Context context,Cookie cookie) {
		String url = "http://" + cookie.getDomain();
		String cookievalue = CookieUtil.getCookieStr(cookie);
		if (cookie != null) {
			// createInstance must run before CookieSyncManager.getInstance(), which otherwise
			// throws IllegalStateException. sync() then flushes the cookie to storage.
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setCookie(url, cookievalue);
			CookieSyncManager.getInstance().sync();
		}
	}
}
