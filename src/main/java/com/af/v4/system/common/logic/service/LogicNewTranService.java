/*
 * Runs an expression source with its parameter map inside a transaction of its own, kept apart
 * from whatever transaction the caller holds.
 */
package com.af.v4.system.common.logic.service;

import com.af.v4.system.common.expression.Expression;

import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class LogicNewTranService {
    /**
     * REQUIRES_NEW suspends the caller's transaction, so this work commits or rolls back alone.
     * rollbackFor also rolls back on checked exceptions. It only applies when the method is called
     * through the Spring bean.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = Exception.class)
    public Object runNewTranExpression(String source, Map<String, Object> params) {
        return Expression.run(source, params);
    }
}
