// Stand-in for the framework's core module: the response wrapper of a remote call.
package com.af.v4.system.common.core.domain;

import java.util.Map;

import org.json.JSONObject;

public class R<T> {
    private final T data;

    private R(T data) {
        this.data = data;
    }

    public static <T> R<T> ok(T data) {
        return new R<>(data);
    }

    public JSONObject parseResponseJson() {
        if (data instanceof Map<?, ?> map) {
            return new JSONObject(map);
        }
        return new JSONObject(String.valueOf(data));
    }
}
