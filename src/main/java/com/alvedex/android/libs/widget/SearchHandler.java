/*
 * Debounces searches: each search(key) cancels the previous search and posts a new SearchRunnable
 * to a background HandlerThread, where it runs after a 500 ms delay. doSearch runs on that thread.
 * The list it returns is posted to onResult on the thread whose looper was current when this
 * object was created. Cancellation sets a shared flag that the runnable checks before searching,
 * after searching and again before delivering, so a superseded search never reports. The thread
 * starts on the first search, and destory cancels the pending search and quits the thread.
 */
package com.alvedex.android.libs.widget;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.List;

/**
 * 搜索handler，有搜索条件变化时，自动取消上次搜索并重新搜索
 */
public abstract class SearchHandler<T> {
    /**
     * Debounce delay in milliseconds between the last search call and the start of doSearch.
     */
    final static long DELAY = 500L;

    SearchHandlerThread mSearchHandlerThread;
    Handler mSearchHandler;
    /**
     * Bound to the looper of the thread that constructs this object, so onResult is delivered on
     * that thread.
     */
    Handler mMainHander = new Handler(Looper.myLooper());

    /**
     * The latest search; search replaces it each time, so only one runnable is live.
     */
    SearchRunnable mSearchRunable;

    private void initSearchThread() {
        mSearchHandlerThread = new SearchHandlerThread("SearchThread");
        mSearchHandlerThread.start();
        mSearchHandler = new Handler(mSearchHandlerThread.getLooper());
    }

    /**
     * removeCallbacks only drops a runnable that has not started yet; the flag is what stops one
     * already inside doSearch from delivering its result.
     */
    public void cancelSearch() {
        if (mSearchRunable != null) {
            mSearchRunable.cancel();
            mSearchHandler.removeCallbacks(mSearchRunable);
        }
    }

    /**
     * Example: calling search("a") and then search("ab") 200 ms later removes the first runnable
     * before it runs, so only "ab" is searched, 500 ms after the second call.
     */
    public void search(String key) {
        if(mSearchHandlerThread == null) {
            initSearchThread();
        }
        cancelSearch();
        mSearchRunable = new SearchRunnable(key);
        mSearchHandler.postDelayed(mSearchRunable, DELAY);
    }

    public void destory() {
        if (mSearchHandlerThread != null) {
            cancelSearch();
            mSearchHandlerThread.quit();
        }
    }

    protected abstract void onResult(List<T> data);

    /**
     * Receives its runnable so a long search can poll isCancled() and stop early.
     */
    protected abstract List<T> doSearch(SearchRunnable runnable, String key);

    class SearchHandlerThread extends HandlerThread {

        public SearchHandlerThread(String name) {
            super(name);
        }
    }

    public class SearchRunnable implements Runnable {
        public boolean isCancled = false;

        String key;

        SearchRunnable(String key) {
            this.key = key;
        }

        @Override
        public void run() {
            if (isCancled) {
                return;
            }

            final List<T> resultList = doSearch(this, key);

            // Checked again because cancel may have been called while doSearch was running.
            if (isCancled) {
                return;
            }
            mMainHander.post(new Runnable() {

                @Override
                public void run() {
                    // Checked a third time on the receiving thread, since cancel can arrive
                    // between posting and delivery.
                    if (isCancled) {
                        return;
                    }
                    onResult(resultList);
                }
            });
        }

        public boolean isCancled() {
            return isCancled;
        }

        public void cancel() {
            isCancled = true;
        }
    }
}
