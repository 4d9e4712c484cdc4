package weaver.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.api.browser.service.BrowserService;
import com.sun.jersey.spi.container.servlet.ServletContainer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import weaver.general.Util;
import weaver.hrm.User;
import weaver.interfaces.schedule.BaseCronJob;
import weaver.interfaces.workflow.action.Action;
import weaver.soa.workflow.request.Cell;
import weaver.soa.workflow.request.DetailTable;
import weaver.soa.workflow.request.DetailTableInfo;
import weaver.soa.workflow.request.MainTableInfo;
import weaver.soa.workflow.request.Property;
import weaver.soa.workflow.request.RequestInfo;
import weaver.soa.workflow.request.Row;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part of the e-cology stand-in: serves the add-on's REST classes, runs a workflow action,
 * a scheduled job or a browser data service.
 * <pre>
 * serve [port]                              Jetty + Jersey over package com.api at /api/*
 * action &lt;ActionClass&gt; &lt;request.json&gt;       {"requestid","billid","main":{..},"details":[{"table","rows":[{"id",..}]}]}
 * job &lt;CronJobClass&gt; [field=value...]
 * browser &lt;BrowserServiceClass&gt; [key=value...]
 * </pre>
 */
public class Launcher {

    public static void main(String[] args) throws Exception {
        String verb = args.length > 0 ? args[0] : "";
        if ("serve".equals(verb)) {
            serve(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        } else if ("action".equals(verb) && args.length == 3) {
            action(args[1], args[2]);
        } else if ("job".equals(verb) && args.length >= 2) {
            job(args);
        } else if ("browser".equals(verb) && args.length >= 2) {
            browser(args);
        } else {
            System.err.println("usage: serve [port] | action <ActionClass> <request.json> | "
                    + "job <CronJobClass> [field=value...] | browser <BrowserServiceClass> [key=value...]");
            System.exit(2);
        }
    }

    private static void serve(int port) throws Exception {
        ServletHolder jersey = new ServletHolder(new ServletContainer() {
            @Override
            public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
                // form fields are read as request parameters (as the host does), before Jersey takes the body
                request.getParameterMap();
                super.service(request, response);
            }
        });
        jersey.setInitParameter("com.sun.jersey.config.property.packages", "com.api");
        jersey.setInitParameter("com.sun.jersey.api.json.POJOMappingFeature", "true");
        jersey.setInitParameter("com.sun.jersey.config.feature.DisableWADL", "true");
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.addServlet(jersey, "/api/*");
        Server server = new Server(port);
        server.setHandler(context);
        server.start();
        System.out.println("serving /api on port " + port);
        server.join();
    }

    private static void action(String className, String file) throws Exception {
        JSONObject json = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        RequestInfo request = new RequestInfo();
        request.setRequestid(Util.null2String(json.get("requestid")));
        request.getRequestManager().setBillid(Util.getIntValue(Util.null2String(json.get("billid"))));
        List<Property> properties = new ArrayList<>();
        JSONObject main = json.getJSONObject("main");
        if (main != null) {
            for (Map.Entry<String, Object> e : main.entrySet()) {
                properties.add(new Property(e.getKey(), Util.null2String(e.getValue())));
            }
        }
        request.setMainTableInfo(new MainTableInfo(properties.toArray(new Property[0])));
        List<DetailTable> tables = new ArrayList<>();
        JSONArray details = json.getJSONArray("details");
        for (int t = 0; details != null && t < details.size(); t++) {
            JSONObject table = details.getJSONObject(t);
            List<Row> rows = new ArrayList<>();
            JSONArray rowsJson = table.getJSONArray("rows");
            for (int r = 0; rowsJson != null && r < rowsJson.size(); r++) {
                List<Cell> cells = new ArrayList<>();
                JSONObject row = rowsJson.getJSONObject(r);
                for (Map.Entry<String, Object> e : row.entrySet()) {
                    if (!"id".equals(e.getKey())) {
                        cells.add(new Cell(e.getKey(), Util.null2String(e.getValue())));
                    }
                }
                rows.add(new Row(Util.null2String(row.get("id")), cells.toArray(new Cell[0])));
            }
            tables.add(new DetailTable(table.getString("table"), rows.toArray(new Row[0])));
        }
        request.setDetailTableInfo(new DetailTableInfo(tables.toArray(new DetailTable[0])));

        Action action = (Action) Class.forName(className).getDeclaredConstructor().newInstance();
        String code = action.execute(request);
        System.out.println("code: " + code);
        System.out.println("messageid: " + request.getRequestManager().getMessageid());
        System.out.println("messagecontent: " + request.getRequestManager().getMessagecontent());
    }

    private static void job(String[] args) throws Exception {
        BaseCronJob job = (BaseCronJob) Class.forName(args[1]).getDeclaredConstructor().newInstance();
        for (Map.Entry<String, String> e : keyValues(args).entrySet()) {
            Field field = findField(job.getClass(), e.getKey());
            field.setAccessible(true);
            field.set(job, convert(field.getType(), e.getValue()));
        }
        job.execute();
        System.out.println("job done: " + args[1]);
    }

    private static void browser(String[] args) throws Exception {
        BrowserService service = (BrowserService) Class.forName(args[1]).getDeclaredConstructor().newInstance();
        service.setUser(new User(Util.getIntValue(Settings.get("login.userid"))));
        Map<String, Object> params = new HashMap<>(keyValues(args));
        System.out.println(JSON.toJSONString(service.getBrowserData(params)));
    }

    private static Map<String, String> keyValues(String[] args) {
        Map<String, String> map = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq <= 0) {
                throw new IllegalArgumentException("expected key=value: " + args[i]);
            }
            map.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        return map;
    }

    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(cls.getName() + "." + name);
    }

    private static Object convert(Class<?> type, String value) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value);
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(value);
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(value);
        }
        return value;
    }
}
