// Stand-in for the framework's remote entity client, handed to scripts.
package com.af.v4.system.api;

import org.springframework.stereotype.Service;

@Service
public class RemoteEntityService {
}
