/*
 * Turns an HTTP body into one typed object for Volley: parseNetworkResponse decodes the bytes and
 * runs Gson off the main thread, and Volley then hands the result to deliverResponse, which passes
 * it to the listener given at construction.
 */
package com.loopeer.android.apps.lreader;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * A Volley request whose body Gson parses into the class given; a body without a charset is read
 * as UTF-8.
 */
public class GsonRequest<T> extends Request<T> {

    private final Gson mGson = new Gson();
    private final Class<? extends T> mClazz;
    private final Response.Listener<T> mListener;

    public GsonRequest(int method, String url, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, Class<? extends T> clazz) {
        super(method, url, errorListener);
        mListener = listener;
        mClazz = clazz;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // mClazz picks the type Gson builds, so one request class serves every answer type.
            T result = mGson.fromJson(json, mClazz);
            // The cache entry comes from the server's response headers, so Volley caches this
            // answer as those headers allow.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // A charset name from the headers that Java can't decode ends in a ParseError for the
            // error listener, not a crash.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            // Malformed JSON also becomes a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
