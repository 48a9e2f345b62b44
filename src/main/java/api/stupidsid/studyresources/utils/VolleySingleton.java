/*
 * Wraps one lazily built Volley RequestQueue for a Context. The queue is created on the first add.
 * Every request gets a tag: the given one, or "VolleySingleton" when that is null or empty. That
 * lets cancelPendingRequests drop requests by tag. Cancelling before any add does nothing.
 */
package api.stupidsid.studyresources.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {

    private static final String TAG = "VolleySingleton";
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private Context context;

    public VolleySingleton(Context context) {
        this.context = context;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Always uses the default tag, so cancelPendingRequests("VolleySingleton") cancels these
        // too.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
