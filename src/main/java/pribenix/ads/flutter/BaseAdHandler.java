/*
 * Base class for per-ad-type handlers. Its static helpers read arguments that arrive as either a
 * Map or a JSONObject, and turn JSON trees into plain Java maps and lists. excuted sends a
 * MethodChannel call, by its name, to a same-named method on the subclass through reflection.
 * setup and getAdInstance do nothing here by default.
 */
package pribenix.ads.flutter;

import android.app.Activity;

import com.zhkg.pribenix.req.PribeNixRequest;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAdHandler {

    /**
     * The cast is unchecked, so a type that does not match the caller's T fails at the caller's
     * assignment, not here. Any argument type other than Map or JSONObject throws at once. A
     * missing key gives null in both cases.
     */
    public static <T> T getArgument(Object arguments, String key) {
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return (T) ((Map) arguments).get(key);
        }
        if (arguments instanceof JSONObject) {
            return (T) ((JSONObject) arguments).opt(key);
        }
        throw new ClassCastException();
    }

    /**
     * A Map is returned as the same object, not a copy. A JSONObject becomes a new HashMap.
     * Anything else, or JSON that fails to convert, gives null.
     */
    public static Map<String, Object> getArguments(Object arguments) {
        if (arguments instanceof Map) {
            return (Map<String, Object>) arguments;
        }

        if (arguments instanceof JSONObject) {
            try {
                return toMap(((JSONObject) arguments));
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Recursion turns nested arrays and objects into List and Map, so the result holds only Java
     * collections and JSON leaf values; JSON nulls stay as JSONObject.NULL.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * A HashMap is used, so the order of keys in the JSON object is not kept.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap();
        Iterator keys = object.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    public void setup(MethodChannel channel, PribeNixRequest pribeNixRequest, Activity activity) {
    }

    /**
     * Invokes the method declared on the concrete subclass that has the call's name and a single
     * MethodCall parameter. Inherited methods are not found, and the method's return value is sent
     * as the success result. A method the subclass lacks is answered as not implemented, and one that
     * fails with an error.
     */
    public void excuted(MethodCall call, MethodChannel.Result result) {
        Method method = null;
        Class<?> clazz = this.getClass();
        try {
            method = clazz.getDeclaredMethod(call.method, MethodCall.class);
            method.setAccessible(true);
            // Whatever the invoked method returns is sent as the result, and a void method's null
            // becomes success(null).
            result.success(method.invoke(this, call));
        } catch (NoSuchMethodException e) {
            result.notImplemented();
        } catch (InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
            // The message uses the exception thrown inside the invoked method when there is one,
            // so Dart sees that cause rather than the reflection wrapper.
            result.error(call.method, String.valueOf(e.getCause() != null ? e.getCause() : e), null);
        }
    }

    public BaseAdHandler getAdInstance(String uniqId) {
        return null;
    }
}
