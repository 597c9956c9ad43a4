/*
 * Holds one process-wide pair of Volley request queues built from the application context: a
 * default queue and a second queue over the HurlStack passed to the first getInstance call. Later
 * getInstance calls ignore their arguments until reset clears the instance; the next call after
 * that builds new queues with its own stack. getPkcs11RequestQueue clears that queue's cache every
 * time it hands the queue out.
 */
package me.alvetia.plugin.sdc;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {
    private android.app.Application applicationContext;
    private static VolleySingleton instance;
    private RequestQueue requestQueue;
    private RequestQueue pkcs11RequestQueue;
    private HurlStack hurlStack;

    private VolleySingleton(Context ctx, HurlStack hurl) {
        applicationContext = (android.app.Application) ctx.getApplicationContext();
        hurlStack = hurl;
        requestQueue = getRequestQueue();
    }

    public static VolleySingleton getInstance(Context context, HurlStack hurlStack) {
        if (instance == null) {
            instance = new VolleySingleton(context, hurlStack);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(applicationContext);
        }
        return requestQueue;
    }

    public RequestQueue getPkcs11RequestQueue() {
        if (pkcs11RequestQueue == null) {
            pkcs11RequestQueue = Volley.newRequestQueue(applicationContext, hurlStack);
        }

        pkcs11RequestQueue.getCache().clear();
        return pkcs11RequestQueue;
    }

    public static void reset() {
        instance = null;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
