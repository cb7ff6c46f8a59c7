// Stand-in for the framework's remote logic client: every service is this one, so it runs the logic here.
package com.af.v4.system.api;

import com.af.v4.system.common.core.domain.R;
import com.af.v4.system.common.logic.service.LogicService;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class RemoteLogicService {
    private final LogicService logicService;

    public RemoteLogicService(@Lazy LogicService logicService) {
        this.logicService = logicService;
    }

    public R<Object> run(String serviceName, String logicName, String params, String source) {
        return R.ok(logicService.run(logicName, params));
    }
}
