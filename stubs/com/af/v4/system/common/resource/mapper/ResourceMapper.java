// Stand-in for the framework's resource module: reads a resource's text from the classpath.
package com.af.v4.system.common.resource.mapper;

import com.af.v4.system.common.resource.enums.ResourceType;

import org.springframework.stereotype.Component;

@Component
public class ResourceMapper extends AbstractResourceMapper {
    public String getString(ResourceType type, String alias, String path) {
        return read(path);
    }
}
