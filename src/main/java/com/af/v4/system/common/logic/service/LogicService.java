/*
 * Runs named business-logic scripts with the expression engine. The text entry point turns raw XML
 * or JSON into a JSONObject parameter, and the name-only entry point looks up the configured data
 * source. The full entry point then loads the script source and builds the variable map the script
 * sees. Scripts with a data source go to logicNewTranService after DynamicDataSource is switched,
 * while the others run through runExpression, where failures become ServiceException. Once
 * execution starts, the data-source selection is always cleared and the elapsed time logged, and
 * remote runs use the same timing log.
 */
package com.af.v4.system.common.logic.service;

import com.af.v4.system.api.RemoteEntityService;
import com.af.v4.system.api.RemoteLogicService;
import com.af.v4.system.common.core.domain.R;
import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.common.datasource.DynamicDataSource;
import com.af.v4.system.common.expression.Expression;
import com.af.v4.system.common.gpt.service.PromptService;
import com.af.v4.system.common.jpa.service.EntityService;
import com.af.v4.system.common.jpa.service.SqlService;
import com.af.v4.system.common.logic.utils.ExceptionHelper;
import com.af.v4.system.common.redis.RedisService;
import com.af.v4.system.common.resource.enums.ResourceType;
import com.af.v4.system.common.resource.mapper.AbstractResourceMapper;
import com.af.v4.system.common.resource.mapper.LogicMapper;
import com.af.v4.system.common.resource.mapper.PluginMapper;
import com.af.v4.system.common.resource.mapper.ResourceMapper;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(rollbackFor = Exception.class)
public class LogicService {
    private final static Logger LOGGER = LoggerFactory.getLogger(LogicService.class);
    private final SqlService sqlService;
    private final LogicNewTranService logicNewTranService;
    private final ResourceMapper resourceMapper;
    private final RedisService redisService;
    private final RemoteLogicService remoteLogicService;
    private final RemoteEntityService remoteEntityService;
    private final EntityService entityService;
    private final PromptService promptService;
    private final PluginMapper pluginMapper;
    private final LogicMapper logicMapper;

    public LogicService(SqlService sqlService, LogicNewTranService newLogicService
            , ResourceMapper resourceMapper, RedisService redisService
            , RemoteLogicService remoteLogicService
            , RemoteEntityService remoteEntityService
            , EntityService entityService
            , PromptService promptService
            , PluginMapper pluginMapper
            , LogicMapper logicMapper) {
        this.sqlService = sqlService;
        this.logicNewTranService = newLogicService;
        this.resourceMapper = resourceMapper;
        this.redisService = redisService;
        this.remoteLogicService = remoteLogicService;
        this.remoteEntityService = remoteEntityService;
        this.entityService = entityService;
        this.promptService = promptService;
        this.pluginMapper = pluginMapper;
        this.logicMapper = logicMapper;
    }

    /**
     * Trimmed text wrapped in angle brackets is passed as a string under key xml. Otherwise it is
     * parsed as JSON, and a top-level array is wrapped under key arr. A scalar JSON value leaves
     * param null.
     */
    public Object run(String name, String text) {
        JSONObject param = null;
        text = text.trim();
        if (text.startsWith("<") && text.endsWith(">")) {
            param = new JSONObject();
            param.put("xml", text);
        } else {
            Object json = new JSONTokener(text).nextValue();
            if (json instanceof JSONObject jsonObject) {
                param = jsonObject;
                // When a non-null data member is itself an object, that inner object becomes the
                // parameter. For {"data":{"a":1}}, param becomes {"a":1} plus standardData, which
                // holds a fresh serialization of the whole original text.
                if (!param.isNull("data")) {
                    Object dataParam = param.get("data");
                    if (dataParam instanceof JSONObject) {
                        param = (JSONObject) dataParam;
                        param.put("standardData", new JSONObject(text).toString());
                    }
                }
            } else if (json instanceof JSONArray jsonArray) {
                param = new JSONObject();
                param.put("arr", jsonArray);
            }
        }
        return run(name, param);
    }

    public Object run(String name, JSONObject param) {
        Map<String, String> res = logicMapper.getRes(name);
        // A missing dataSource entry yields null, which selects the direct-execution branch below.
        String dataSourceName = res.get("dataSource");
        return run(name, param, dataSourceName);
    }

    public Object run(String name, JSONObject param, String dataSourceName) {
        AbstractResourceMapper.CommonResource<String> commonResource = logicMapper.getValue(name);
        String path = commonResource.getPath();
        // From here on, name refers to the alias, so log lines and the resource lookup use the
        // alias rather than the requested name.
        name = commonResource.getAlias();
        LOGGER.info("维护信息:开始执行Logic[" + name + "]，参数：" + param);
        if (path == null) {
            throw new ServiceException("业务逻辑未找到: " + name);
        }
        // This happens before the try block, so an unknown path throws without touching the
        // data-source selection or the timing log.
        String source = resourceMapper.getString(ResourceType.LOGIC, name, path);

        // Each plugin's map is reduced to its value entry and keyed by plugin name, which exposes
        // the plugins to the script as variables.
        Map<String, Object> params = pluginMapper.getAllMap().entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, object -> object.getValue().get("value")));

        // The built-in variables are put after the plugins, so any plugin with the same key is
        // replaced.
        params.put("data", param);
        params.put("log", LOGGER);
        params.put("entity", entityService);
        params.put("remoteEntity", remoteEntityService);
        params.put("sql", sqlService);
        params.put("prompt", promptService);
        params.put("redis", redisService);
        // Exposing this service lets a script call other logic, including remote runs.
        params.put("logic", this);
        long begin = System.currentTimeMillis();
        try {
            if (dataSourceName != null) {
                LOGGER.info("维护信息:Logic[" + name + "]使用数据源：" + dataSourceName);
                // The data source is only switched when it differs from the one currently
                // selected.
                if (!Objects.equals(dataSourceName, DynamicDataSource.getDataSource())) {
                    DynamicDataSource.setDataSource(dataSourceName);
                }
                return logicNewTranService.runNewTranExpression(source, params);
            } else {
                // Explicitly selecting null makes the direct path run on whatever
                // DynamicDataSource treats as its default.
                DynamicDataSource.setDataSource(null);
                return runExpression(source, params);
            }
        } finally {
            // Clearing here keeps a switched data source from leaking to later work on the thread,
            // even when the script throws.
            DynamicDataSource.clearDataSource();
            long end = System.currentTimeMillis();
            long time = end - begin;
            String engMessage = "维护信息:执行Logic[" + name + "]耗时:" + time;
            // Log level escalates with duration: for example, 5000 ms logs a warning and 9000 ms
            // logs an error.
            if (time >= 8000) {
                LOGGER.error(engMessage);
            } else if (time >= 4000) {
                LOGGER.warn(engMessage);
            } else {
                LOGGER.info(engMessage);
            }
        }
    }

    private Object runExpression(String source, Map<String, Object> params) {
        try {
            Object runResult = Expression.run(source, params);
            if (runResult == null) {
                // A null script result is normalized to an empty string, so callers never receive
                // null from this path.
                runResult = "";
            }
            return runResult;
        } catch (Exception ex) {
            throw buildServiceException(ex);
        }
    }

    public JSONObject remoteRun(String serviceName, String logicName, String params) {
        LOGGER.info("维护信息:开始远程调用" + serviceName + "的Logic[" + logicName + "]，参数：" + params);
        long begin = System.currentTimeMillis();
        try {
            // The fourth argument marks the call as inner. The response is parsed into JSON, and a
            // failure propagates after the timing log.
            R<Object> logicResult = remoteLogicService.run(serviceName, logicName, params, "inner");
            return logicResult.parseResponseJson();
        } finally {
            long end = System.currentTimeMillis();
            long time = end - begin;
            String engMessage = "维护信息:远程调用Logic[" + logicName + "]耗时:" + time;
            if (time >= 8000) {
                LOGGER.error(engMessage);
            } else if (time >= 4000) {
                LOGGER.warn(engMessage);
            } else {
                LOGGER.info(engMessage);
            }
        }
    }

    public JSONObject remoteRun(String serviceName, String logicName, JSONObject params) {
        return remoteRun(serviceName, logicName, params.toString());
    }

    private ServiceException buildServiceException(Exception ex) {
        ServiceException serviceException = null;
        // A ServiceException is reused as is. Otherwise one wrapped in an
        // InvocationTargetException cause is unwrapped. Anything else gets a new generic
        // exception.
        if (ex instanceof ServiceException) {
            serviceException = (ServiceException) ex;
        } else {
            Throwable cause = ex.getCause();
            if (cause instanceof InvocationTargetException targetException) {
                if (targetException.getTargetException() instanceof ServiceException) {
                    serviceException = (ServiceException) targetException.getTargetException();
                }
            }
        }
        if (serviceException == null) {
            serviceException = new ServiceException();
            serviceException.setMessage("服务器内部错误");
        }
        // The detail message is built from the stack trace of the original exception, not the
        // unwrapped one.
        String stack = ExceptionLogService.getErrorInfo(ExceptionHelper.stackToString(ex), ExceptionLogService.BusinessType.LOGIC);
        serviceException.setDetailMessage(stack);
        return serviceException;
    }

}
