/*
 * A Volley request that sends the given map as form fields and parses the reply body into a
 * JSONObject. Charset problems and malformed JSON both go to the error listener as a ParseError,
 * so the response listener only ever receives a parsed object.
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

import org.json.JSONException;
import org.json.JSONObject;

/*
 * A form-encoded request (the params are the form fields) whose reply is a JSON object.
 */
public class CustomRequest extends Request<JSONObject> {

	private Response.Listener<JSONObject> listener;
	private Map<String, String> params;

	public CustomRequest(int method, String url, Map<String, String> params,
			Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = responseListener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Uses the charset named in the Content-Type header, or UTF-8 when none is given.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// A body holding a JSON array throws JSONException here; CustomArrayRequest returns
			// such bodies as raw strings instead.
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// Runs on Volley's delivery thread, the main thread by default.
		listener.onResponse(response);
	}
}
