/*
 * Keeps HTTP client cookies in an in-memory list that is lost when the process ends. addCookie
 * first removes any stored cookie with the same name, domain and path, compared ignoring case, and
 * only then adds the new one if it is not yet expired. Adding an expired cookie therefore deletes
 * the old value. getCookies hands out a copy, so callers can iterate it while other threads keep
 * adding.
 */
package com.alvedex.android.libs.http;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * Cookie store kept in memory only: one cookie per name, domain and path.
 */
public class RamCookieStore implements CookieStore {

    /**
     * Guarded by this object's lock, since every method that touches it is synchronized.
     */
    private final List<Cookie> cookies = new ArrayList<Cookie>();

    @Override
    public synchronized void addCookie(Cookie cookie) {
        if (cookie == null) {
            return;
        }
        Iterator<Cookie> it = cookies.iterator();
        while (it.hasNext()) {
            Cookie c = it.next();
            // e.g. a stored "sid" for "A.com" and "/" is replaced by a new "SID" for "a.com" and
            // "/"; a null field matches only null.
            if (same(c.getName(), cookie.getName()) && same(c.getDomain(), cookie.getDomain())
                    && same(c.getPath(), cookie.getPath())) {
                it.remove();
            }
        }
        if (!cookie.isExpired(new Date())) {
            cookies.add(cookie);
        }
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        return new ArrayList<Cookie>(cookies);
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean removed = false;
        Iterator<Cookie> it = cookies.iterator();
        while (it.hasNext()) {
            if (it.next().isExpired(date)) {
                it.remove();
                removed = true;
            }
        }
        // True when at least one cookie expired by the given date was dropped.
        return removed;
    }

    @Override
    public synchronized void clear() {
        cookies.clear();
    }
}
