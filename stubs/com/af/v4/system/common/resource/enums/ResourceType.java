// Stand-in for the framework's resource module: the kinds of resource.
package com.af.v4.system.common.resource.enums;

public enum ResourceType {
    LOGIC
}
