/*
 * Wraps a separate JSONObject, the proxy, behind the JSONObject type, so one value can act as a
 * JSON map, travel through a Parcel and be declared Serializable. The overridden reads, writes,
 * equality, hashing and text output go to the proxy, not to the inherited JSONObject state.
 * Subclasses can replace the proxy through setProxy. writeToParcel sends the proxy's JSON text,
 * and readFromParcel builds a new proxy from that text.
 */
package cn.calmero.engine.service.aidlbean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractReqRep extends JSONObject implements Serializable, Parcelable {
    private static final long serialVersionUID = 8464707307486395044L;

    /**
     * Starts as an empty object, so a new instance can be read and written at once; setProxy and
     * readFromParcel replace it.
     */
    private JSONObject proxy = new JSONObject();

    @Override
    public String toString() {
        // Gives the proxy's JSON text, e.g. {"a":"1"} after put("a", "1"); the inherited
        // JSONObject state never appears here.
        return proxy.toString();
    }

    /**
     * Only this String overload trims the key, so put(" id ", "7") stores under "id", while put("
     * id ", 7) resolves to the int overload and keeps the spaces.
     */
    public JSONObject put(String name, String value) throws JSONException {
        return getProxy().put(name.trim(), value);
    }

    @Override
    public Object get(String name) throws JSONException {
        return getProxy().get(name);
    }

    @Override
    public boolean getBoolean(String name) throws JSONException {
        return getProxy().getBoolean(name);
    }

    @Override
    public double getDouble(String name) throws JSONException {
        return getProxy().getDouble(name);
    }

    @Override
    public int getInt(String name) throws JSONException {
        return getProxy().getInt(name);
    }

    @Override
    public JSONArray getJSONArray(String name) throws JSONException {
        return getProxy().getJSONArray(name);
    }

    @Override
    public JSONObject getJSONObject(String name) throws JSONException {
        return getProxy().getJSONObject(name);
    }

    @Override
    public long getLong(String name) throws JSONException {
        return getProxy().getLong(name);
    }

    @Override
    public String getString(String name) throws JSONException {
        return getProxy().getString(name);
    }

    @Override
    public boolean has(String name) {
        return getProxy().has(name);
    }

    @Override
    public JSONObject accumulate(String name, Object value) throws JSONException {
        return getProxy().accumulate(name, value);
    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers match when their proxies are equal by JSONObject's own equals; the subclass
        // is not compared, so instances of different subclasses can match.
        return o instanceof AbstractReqRep && getProxy().equals(((AbstractReqRep) o).getProxy());
    }

    @Override
    public int hashCode() {
        // Hashes the proxy so the result stays consistent with equals.
        return getProxy().hashCode();
    }

    @Override
    public Object opt(String name) {
        return getProxy().opt(name);
    }

    @Override
    public boolean isNull(String name) {
        return getProxy().isNull(name);
    }

    @Override
    public int length() {
        return getProxy().length();
    }

    @Override
    public Iterator<String> keys() {
        return getProxy().keys();
    }

    @Override
    public boolean optBoolean(String name) {
        return getProxy().optBoolean(name);
    }

    @Override
    public JSONArray names() {
        return getProxy().names();
    }

    @Override
    public boolean optBoolean(String name, boolean fallback) {
        return getProxy().optBoolean(name, fallback);
    }

    @Override
    public double optDouble(String name) {
        return getProxy().optDouble(name);
    }

    @Override
    public double optDouble(String name, double fallback) {
        return getProxy().optDouble(name, fallback);
    }

    @Override
    public int optInt(String name) {
        return getProxy().optInt(name);
    }

    @Override
    public int optInt(String name, int fallback) {
        return getProxy().optInt(name, fallback);
    }

    @Override
    public JSONArray optJSONArray(String name) {
        return getProxy().optJSONArray(name);
    }

    @Override
    public JSONObject optJSONObject(String name) {
        return getProxy().optJSONObject(name);
    }

    @Override
    public long optLong(String name) {
        return getProxy().optLong(name);
    }

    @Override
    public long optLong(String name, long fallback) {
        return getProxy().optLong(name, fallback);
    }

    @Override
    public String optString(String name) {
        return getProxy().optString(name);
    }

    @Override
    public String optString(String name, String fallback) {
        return getProxy().optString(name, fallback);
    }

    @Override
    public JSONObject put(String name, boolean value) throws JSONException {
        return getProxy().put(name, value);
    }

    @Override
    public JSONObject put(String name, int value) throws JSONException {
        return getProxy().put(name, value);
    }

    @Override
    public JSONObject put(String name, double value) throws JSONException {
        return getProxy().put(name, value);
    }

    @Override
    public JSONObject put(String name, long value) throws JSONException {
        return getProxy().put(name, value);
    }

    @Override
    public JSONObject put(String name, Object value) throws JSONException {
        return getProxy().put(name, value);
    }

    @Override
    public JSONObject putOpt(String name, Object value) throws JSONException {
        return getProxy().putOpt(name, value);
    }

    @Override
    public Object remove(String name) {
        return getProxy().remove(name);
    }

    @Override
    public JSONArray toJSONArray(JSONArray names) throws JSONException {
        return getProxy().toJSONArray(names);
    }

    @Override
    public String toString(int indentSpaces) throws JSONException {
        return getProxy().toString(indentSpaces);
    }


    /**
     * Returns the live proxy, not a copy, so changes made through it show up in every accessor of
     * this object.
     */
    public JSONObject getProxy() {
        return this.proxy;
    }

    protected void setProxy(JSONObject pro) {
        // Keeps the caller's object by reference, so later changes by the caller are seen here; a
        // null argument makes the delegating methods throw NullPointerException.
        proxy = pro;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Sends the whole JSON text as one string; subclass fields kept outside the proxy, such as
        // the response flag, are not sent.
        if (proxy != null) {
            dest.writeString(proxy.toString());
        }
    }

    public void readFromParcel(Parcel source) {
        // Reads the single string that writeToParcel wrote.
        String jsonString = source.readString();
        try {
        	// A null or empty string leaves the current proxy in place.
        	if(!TextUtils.isEmpty(jsonString)) {
        		proxy = new JSONObject(jsonString);
        	}            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
