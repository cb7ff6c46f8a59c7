/*
 * Integration tests that boot one Spring context over com.af.v4 and drive LogicService.run with a
 * logic name and parameter text. They check how each form of text is parsed, which data source a
 * run sees, how failures surface as ServiceException, and a remote call.
 */
package com.af.v4.system.common.logic;

import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.common.datasource.DynamicDataSource;
import com.af.v4.system.common.logic.service.LogicService;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LogicServiceTest {
    private static AnnotationConfigApplicationContext context;
    private static LogicService logicService;

    @BeforeAll
    static void start() {
        context = new AnnotationConfigApplicationContext("com.af.v4");
        logicService = context.getBean(LogicService.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void runsEachFormOfText() {
        // Surrounding spaces around the JSON object text must not stop it from being parsed.
        assertEquals(1, ((JSONObject) logicService.run("echo", " {\"a\":1} ")).getInt("a"));
        // A body wrapped in "data" is expected to come back with its inner fields at the top
        // level, x=2 here, and the whole original text under standardData.
        JSONObject data = (JSONObject) logicService.run("echo", "{\"data\":{\"x\":2}}");
        assertEquals(2, data.getInt("x"));
        assertEquals("{\"data\":{\"x\":2}}", data.getString("standardData"));
        // Array text and XML text are expected to arrive under the arr and xml keys, not as
        // fields.
        assertEquals("[1,2]", ((JSONObject) logicService.run("echo", "[1,2]")).getJSONArray("arr").toString());
        assertEquals("<a>1</a>", ((JSONObject) logicService.run("echo", "<a>1</a>")).getString("xml"));
    }

    @Test
    void runsOnTheLogicsDataSource() {
        // The logic is expected to see the "reports" data source while it runs.
        assertEquals("reports", logicService.run("source", "{}"));
        // A stale name is put on this thread before the next runs, so the test shows it does not
        // leak into them.
        DynamicDataSource.setDataSource("stale");
        assertEquals("", logicService.run("noSource", "{}"));
        assertEquals("reports", logicService.run("nested", "{}"));
        // After the runs, the thread's data source must be cleared, not left at "stale" or
        // "reports".
        assertNull(DynamicDataSource.getDataSource());
    }

    @Test
    void reportsFailuresAsServiceException() {
        ServiceException unknown = assertThrows(ServiceException.class, () -> logicService.run("nope", "{}"));
        // An unknown logic name is reported with the name in the message.
        assertEquals("业务逻辑未找到: nope", unknown.getMessage());
        ServiceException failed = assertThrows(ServiceException.class, () -> logicService.run("fail", "{}"));
        // A failure inside a logic gets a generic message; the detail carries the prefix built by
        // ExceptionLogService.getErrorInfo for LOGIC, followed by the underlying error text.
        assertEquals("服务器内部错误", failed.getMessage());
        assertTrue(failed.getDetailMessage().startsWith("LOGIC业务异常："));
        assertTrue(failed.getDetailMessage().contains("JSONObject[\"missing\"] not found"));
        ServiceException inner = assertThrows(ServiceException.class, () -> logicService.run("callMissing", "{}"));
        // A missing logic called from inside another logic keeps its own not-found message with
        // the inner name, not the generic one.
        assertEquals("业务逻辑未找到: missing", inner.getMessage());
    }

    @Test
    void runsALogicRemotely() {
        // Parameters {"a":1} are expected to give back 2 through the remote call path.
        assertEquals(2, logicService.run("remote", "{\"a\":1}"));
    }
}
