package com.example.jit_llh.jitandroidapp;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue. Every screen adds its requests here, so the queue and its
 * dispatcher threads start once instead of once for each request.
 */
public class VolleyQueue {
    private static RequestQueue queue = null;

    /**
     * Synchronized so concurrent first calls start a single queue. It is built from the
     * application context, so it holds on to no activity.
     */
    public static synchronized RequestQueue getQueue(Context context) {
        if (null == queue) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }
}
