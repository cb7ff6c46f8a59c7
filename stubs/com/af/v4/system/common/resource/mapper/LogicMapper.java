// Stand-in for the framework's resource module: the logics of the registry.
package com.af.v4.system.common.resource.mapper;

import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.springframework.stereotype.Component;

@Component
public class LogicMapper extends AbstractResourceMapper {
    public Map<String, String> getRes(String name) {
        JSONObject res = section("logic").optJSONObject(name, new JSONObject());
        return res.keySet().stream().collect(Collectors.toMap(key -> key, res::getString));
    }

    public CommonResource<String> getValue(String name) {
        return new CommonResource<>(name, getRes(name).get("path"));
    }
}
