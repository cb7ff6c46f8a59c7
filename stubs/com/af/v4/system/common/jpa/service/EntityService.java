// Stand-in for the framework's JPA entity service, handed to scripts.
package com.af.v4.system.common.jpa.service;

import org.springframework.stereotype.Service;

@Service
public class EntityService {
}
