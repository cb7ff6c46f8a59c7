// Stand-in for the framework's resource module: reads the registry module.json and the resources from the classpath.
package com.af.v4.system.common.resource.mapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.json.JSONObject;

public abstract class AbstractResourceMapper {
    private final JSONObject registry = new JSONObject(read("module.json"));

    protected JSONObject section(String name) {
        return registry.optJSONObject(name, new JSONObject());
    }

    protected String read(String path) {
        try (InputStream stream = Objects.requireNonNull(getClass().getClassLoader().getResourceAsStream(path), path)) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public static class CommonResource<T> {
        private final String alias;
        private final T path;

        public CommonResource(String alias, T path) {
            this.alias = alias;
            this.path = path;
        }

        public String getAlias() {
            return alias;
        }

        public T getPath() {
            return path;
        }
    }
}
