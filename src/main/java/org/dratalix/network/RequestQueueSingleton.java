/*
 * Lazily builds one Volley queue on the application context, so no activity is held, and returns
 * that same queue on every later call; synchronized so that concurrent first calls cannot create
 * two.
 */
package org.dratalix.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue.
 */
public class RequestQueueSingleton {

    private static RequestQueue requestQueue;

    public static synchronized RequestQueue newRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
