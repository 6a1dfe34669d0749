/*
 * Adapts OkHttp's CookieJar to CookieManager. Responses store each cookie under the full request
 * URL in Set-Cookie form. Requests read back the stored header string and parse each piece into a
 * Cookie. An exception in either direction is printed and treated as nothing saved or no cookies.
 */
package browser.videodownloader.five.service;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 通过CookieManager与WebView共享Cookie
 */
public final class WebViewCookieJar implements CookieJar {

    private CookieManager cookieManager;

    public WebViewCookieJar() {
        cookieManager = CookieManager.getInstance();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        try {
            String urlStr = url.toString();
            for (Cookie cookie : cookies) {
                // cookie.toString() produces the Set-Cookie form, including its attributes, which
                // CookieManager accepts.
                cookieManager.setCookie(urlStr, cookie.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        try {
            String urlString = url.toString();
            String cookiesString = cookieManager.getCookie(urlString);

            if (cookiesString != null && !cookiesString.isEmpty()) {
                //可以有多个Cookie，分号隔开
                String[] cookieHeaders = cookiesString.split(";");
                // The list is sized to the number of pieces, one parsed Cookie for each piece.
                List<Cookie> cookies = new ArrayList<>(cookieHeaders.length);
                for (String header : cookieHeaders) {
                    cookies.add(Cookie.parse(url, header));
                }
                return cookies;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached when CookieManager holds no cookie string for the URL or the string is
        // empty.
        return Collections.emptyList();
    }
}
