/*
 * A Volley request that sends the given map as form fields and hands the reply body to the
 * listener as an undecoded string. The charset comes from the response headers, and cache metadata
 * is derived from the headers too.
 */
package com.lanlarix.sentieriparlanti.connections;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/*
 * A form-encoded request (the params are the form fields) whose reply is delivered as the raw body string
 * (a JSON array, parsed by the caller).
 */
public class CustomArrayRequest extends Request<String> {

	private Response.Listener<String> listener;
	private Map<String, String> params;

	public CustomArrayRequest(int method, String url, Map<String, String> params,
			Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = responseListener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley encodes this map into the body for methods that carry one, such as POST.
		return params;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// Uses the charset named in the Content-Type header, or UTF-8 when none is given.
			String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset reaches the error listener as a ParseError instead of the
			// response listener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(String response) {
		// Volley calls this on its delivery thread, the main thread by default, only after a
		// successful parse.
		listener.onResponse(response);
	}
}
