// Stand-in for the framework's Redis service, handed to scripts.
package com.af.v4.system.common.redis;

import org.springframework.stereotype.Service;

@Service
public class RedisService {
}
