package com.norvano.common.network.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norvano.common.network.result.BaseBean;
import com.norvano.constants.AppConfig;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends requests to the account server (AppConfig.getBaseUrl() plus the path) and reports the
 * answers on the main thread.
 */
public class HttpRequestClient {

    /**
     * Receives one answer on the main thread. Every answer that arrives goes to onResponse first;
     * then a successful one gives its data, made into the requested class, to onSuccess, and a
     * refused one goes to onFailure with the server message. An answer that never arrives (or can't
     * be read) goes to onFailure only.
     */
    public abstract static class ResultHandler<T> {

        protected final Context mContext;

        public ResultHandler(Context context) {
            mContext = context;
        }

        public abstract void onSuccess(T resultObj);

        public void onResponse(BaseBean baseBean) {
        }

        /** Shows the error's message. */
        public void onFailure(Throwable error) {
            // Runs on the main thread, where Toast needs a looper. String.valueOf turns a null
            // message into "null" instead of throwing.
            Toast.makeText(mContext, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * POSTs the params' fields as a JSON object, off the main thread.
     */
    public static <T> void sendPostRequest(String path, Object params, Class<T> clazz, ResultHandler<T> handler) {
        // Each request gets its own new thread.
        new Thread(() -> {
            BaseBean baseBean;
            T data;
            try {
                // Only the fields declared on the params' own class are sent; superclass fields
                // are left out.
                String answer = post(AppConfig.getBaseUrl() + path, toJson(params).toString());
                baseBean = fromJson(new JSONObject(answer), BaseBean.class);
                // The data is converted here, off the main thread. A conversion error is then a
                // failure, and onResponse is not called.
                data = baseBean.isResult() ? fromJson(baseBean.getData(), clazz) : null;
            } catch (Exception e) {
                // Network errors, error statuses (getInputStream throws for them) and unreadable
                // JSON all end here, with onFailure only.
                onMain(() -> handler.onFailure(e));
                return;
            }
            // A single post keeps onResponse and the result callback in one main-thread turn, in
            // that order.
            onMain(() -> {
                handler.onResponse(baseBean);
                if (baseBean.isResult()) {
                    handler.onSuccess(data);
                } else {
                    // A refused answer without msg gives an exception with a null message.
                    handler.onFailure(new Exception(baseBean.getMsg()));
                }
            });
        }, "HttpRequestClient").start();
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The request body is closed before reading, which completes the request.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            StringBuilder answer = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) answer.append(line);
            }
            return answer.toString();
        } finally {
            // Disconnects whether the exchange succeeded or threw.
            connection.disconnect();
        }
    }

    /** The object's own fields, by name. */
    private static JSONObject toJson(Object params) throws Exception {
        JSONObject json = new JSONObject();
        for (Field field : params.getClass().getDeclaredFields()) {
            // Static fields and synthetic ones, such as an inner class's outer reference, are not
            // sent.
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
            field.setAccessible(true);
            // JSONObject.put with a null value stores nothing, so null fields are left out of the
            // body.
            json.put(field.getName(), field.get(params));
        }
        return json;
    }

    /**
     * Makes the data into the class: as it is when it already is one (any data for Object), else
     * a new instance whose fields take the JSON object's values of the same names.
     */
    private static <T> T fromJson(Object data, Class<T> clazz) throws Exception {
        // JSON null is handled like a missing value, giving null.
        if (data == JSONObject.NULL) data = null;
        // For Object.class, any data passes isInstance and is returned as it is.
        if (data == null || clazz.isInstance(data)) return clazz.cast(data);
        // Data that is not a JSON object, such as an array for a bean class, throws here and the
        // request fails.
        JSONObject json = (JSONObject) data;
        // The class needs an accessible no-argument constructor.
        T bean = clazz.getDeclaredConstructor().newInstance();
        for (Field field : clazz.getDeclaredFields()) {
            // Missing or null keys leave the field at its default.
            if (Modifier.isStatic(field.getModifiers()) || json.isNull(field.getName())) continue;
            Object value = json.get(field.getName());
            field.setAccessible(true);
            // String fields take any value's text, so 42 becomes "42". Other fields must match the
            // parsed type: a boolean field takes true/false, and a mismatch throws and fails the
            // request.
            field.set(bean, field.getType() == String.class ? value.toString() : value);
        }
        return bean;
    }
}
