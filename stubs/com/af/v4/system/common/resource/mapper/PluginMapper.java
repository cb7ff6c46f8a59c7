// Stand-in for the framework's resource module: the plugins of the registry, each a new instance of its class.
package com.af.v4.system.common.resource.mapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.springframework.stereotype.Component;

@Component
public class PluginMapper extends AbstractResourceMapper {
    public Map<String, Map<String, Object>> getAllMap() {
        JSONObject plugins = section("plugin");
        Map<String, Map<String, Object>> all = new HashMap<>();
        for (String alias : plugins.keySet()) {
            try {
                all.put(alias, Map.of("value", Class.forName(plugins.getString(alias)).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return all;
    }
}
