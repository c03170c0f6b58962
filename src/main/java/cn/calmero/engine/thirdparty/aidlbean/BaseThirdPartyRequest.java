/*
 * Keeps a request's fields in a separate JSONObject held in the proxy field rather than in the
 * inherited JSONObject state, so string output, equality, hashing and the overridden getters and
 * putters all go through that proxy. Construction seeds the proxy with an apiVersion entry, and
 * subclasses then add their own fields through the same put methods. Between processes the request
 * travels as the proxy's JSON text: writeToParcel writes one string, and readFromParcel parses it
 * into a new proxy when a subclass CREATOR fills a freshly built instance.
 */
package cn.calmero.engine.thirdparty.aidlbean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON request whose content is held in a separate proxy object; every JSON
 * operation is delegated to that proxy.
 */
public class BaseThirdPartyRequest extends JSONObject
		implements Serializable, Parcelable {
	private static final long serialVersionUID = 871198055881047442L;
	
	/**
	 * Public and not final, so each request takes whatever value this holds at the moment it is
	 * constructed; changing it affects only requests built afterwards.
	 */
	public static String apiVersion = "4.0.2";

	private JSONObject proxy = new JSONObject();

	public BaseThirdPartyRequest() {
		super();
		try {
			// Field initializers run right after super() returns, so proxy already exists here,
			// and this call resolves to put(String, String) below, which stores the entry in the
			// proxy.
			this.put("apiVersion", apiVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return proxy.toString();
	}

	public JSONObject put(String name, String value) throws JSONException {
		// Only this overload trims the key, so put(" merchId ", v) stores under "merchId", while
		// the other put overloads keep keys exactly as given. Every String value put by the
		// subclass constructors comes through here.
		return getProxy().put(name.trim(), value);
	}

	public Object get(String name) throws JSONException {
		return getProxy().get(name);
	}

	public boolean getBoolean(String name) throws JSONException {
		return getProxy().getBoolean(name);
	}

	public double getDouble(String name) throws JSONException {
		return getProxy().getDouble(name);
	}

	public int getInt(String name) throws JSONException {
		return getProxy().getInt(name);
	}

	public JSONArray getJSONArray(String name) throws JSONException {
		return getProxy().getJSONArray(name);
	}

	public JSONObject getJSONObject(String name) throws JSONException {
		return getProxy().getJSONObject(name);
	}

	public long getLong(String name) throws JSONException {
		return getProxy().getLong(name);
	}

	public String getString(String name) throws JSONException {
		return getProxy().getString(name);
	}

	public boolean has(String name) {
		return getProxy().has(name);
	}

	public JSONObject accumulate(String name, Object value) throws JSONException {
		return getProxy().accumulate(name, value);
	}

	@Override
	public boolean equals(Object o) {
		// Equality and the hash below both come from the proxy, so the two stay consistent for
		// hashed collections. The subclass type is not compared, so a LoginRequest and a
		// SaleRequest with equal proxies count as equal.
		return o instanceof BaseThirdPartyRequest && getProxy().equals(((BaseThirdPartyRequest) o).getProxy());
	}

	@Override
	public int hashCode() {
		return getProxy().hashCode();
	}

	public Object opt(String name) {
		return getProxy().opt(name);
	}

	public boolean isNull(String name) {
		return getProxy().isNull(name);
	}

	public int length() {
		return getProxy().length();
	}

	@SuppressWarnings("unchecked")
	public Iterator<String> keys() {
		return getProxy().keys();
	}

	public boolean optBoolean(String name) {
		return getProxy().optBoolean(name);
	}

	public JSONArray names() {
		return getProxy().names();
	}

	public boolean optBoolean(String name, boolean fallback) {
		return getProxy().optBoolean(name, fallback);
	}

	public double optDouble(String name) {
		return getProxy().optDouble(name);
	}

	public double optDouble(String name, double fallback) {
		return getProxy().optDouble(name, fallback);
	}

	public int optInt(String name) {
		return getProxy().optInt(name);
	}

	public int optInt(String name, int fallback) {
		return getProxy().optInt(name, fallback);
	}

	public JSONArray optJSONArray(String name) {
		return getProxy().optJSONArray(name);
	}

	public JSONObject optJSONObject(String name) {
		return getProxy().optJSONObject(name);
	}

	public long optLong(String name) {
		return getProxy().optLong(name);
	}

	public long optLong(String name, long fallback) {
		return getProxy().optLong(name, fallback);
	}

	public String optString(String name) {
		return getProxy().optString(name);
	}

	public String optString(String name, String fallback) {
		return getProxy().optString(name, fallback);
	}

	public JSONObject put(String name, boolean value) throws JSONException {
		return getProxy().put(name, value);
	}

	public JSONObject put(String name, int value) throws JSONException {
		return getProxy().put(name, value);
	}

	public JSONObject put(String name, double value) throws JSONException {
		return getProxy().put(name, value);
	}

	public JSONObject put(String name, long value) throws JSONException {
		return getProxy().put(name, value);
	}

	public JSONObject put(String name, Object value) throws JSONException {
		return getProxy().put(name, value);
	}

	public JSONObject putOpt(String name, Object value) throws JSONException {
		return getProxy().putOpt(name, value);
	}

	public Object remove(String name) {
		return getProxy().remove(name);
	}

	public JSONArray toJSONArray(JSONArray names) throws JSONException {
		return getProxy().toJSONArray(names);
	}

	public String toString(int indentSpaces) throws JSONException {
		return getProxy().toString(indentSpaces);
	}

	public JSONObject getProxy() {
		// Returns the live backing object, so changes made through it show up in this request's
		// getters, toString and parcel output.
		return proxy;
	}

	protected void setProxy(JSONObject proxy) {
		this.proxy = proxy;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (proxy != null) {
			dest.writeString(proxy.toString());
		}
	}


	public void readFromParcel(Parcel source) {
		// Reads the single string written by writeToParcel. If the string is null or empty, or
		// fails to parse, the existing proxy is kept unchanged; from a CREATOR that means only the
		// locally seeded apiVersion. Otherwise the proxy is replaced, not merged.
		String json = source.readString();
		try {
			if (!TextUtils.isEmpty(json)) {
				proxy = new JSONObject(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
