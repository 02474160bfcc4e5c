package com.syvovan.network.volley;

import com.android.volley.VolleyError;

/**
 * The answer of a RequestHelper call, delivered on the main thread: the body as text, or the
 * Volley error.
 */
public interface ResponseListener {
    void onResponse(String content);

    void onErrorResponse(VolleyError volleyError);
}
