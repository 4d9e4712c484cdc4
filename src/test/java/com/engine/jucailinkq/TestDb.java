/*
 * Test database helper for MariaDB, configured through the Settings keys db.host, db.port,
 * db.user, db.password and db.name. Every call goes through one cached static connection. reset
 * drops and rebuilds the database from two classpath SQL scripts, so tests that expect tables call
 * it first. exec, rows and one run parameterized SQL through prepare and report failures as
 * IllegalStateException carrying the SQL text. request builds a mock HTTP request whose session
 * holds user 1.
 */
package com.engine.jucailinkq;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import weaver.host.Settings;
import weaver.hrm.User;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 测试数据库: 重建 db.name 库并装入平台表与考勤建模表, 写入/读取测试数据, 构造带登录用户的请求.
 */
public class TestDb {
    private static Connection conn;

    private static Connection conn() throws SQLException {
        // The cached connection is reused unless it is missing or fails a validity check within 2
        // seconds.
        if (conn == null || !conn.isValid(2)) {
            // The URL names no database, so connecting works even before the test database exists.
            conn = DriverManager.getConnection("jdbc:mariadb://" + Settings.get("db.host") + ":" + Settings.get("db.port") + "/",
                    Settings.get("db.user"), Settings.get("db.password"));
            try (Statement st = conn.createStatement()) {
                st.execute("SET SESSION sql_mode = ''");
                // The database is created if missing so that setCatalog below has something to
                // select.
                st.execute("CREATE DATABASE IF NOT EXISTS `" + Settings.get("db.name") + "` DEFAULT CHARACTER SET utf8mb4");
            }
            conn.setCatalog(Settings.get("db.name"));
        }
        return conn;
    }

    /** 删除并重建库, 装入 sql/ecology.sql 与 sql/jcl_attendance.sql */
    public static void reset() {
        String db = Settings.get("db.name");
        try (Statement st = conn().createStatement()) {
            // Every existing table and row in the test database is lost.
            st.execute("DROP DATABASE IF EXISTS `" + db + "`");
            st.execute("CREATE DATABASE `" + db + "` DEFAULT CHARACTER SET utf8mb4");
            // The catalog is selected again because the database the connection pointed at was
            // just dropped.
            conn().setCatalog(db);
            for (String file : new String[]{"sql/ecology.sql", "sql/jcl_attendance.sql"}) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(
                        TestDb.class.getClassLoader().getResourceAsStream(file), StandardCharsets.UTF_8))) {
                    StringBuilder sql = new StringBuilder();
                    for (String line; (line = in.readLine()) != null; ) {
                        // Only lines that start with "--" are skipped; comments at the end of a
                        // line stay in the statement.
                        if (line.trim().startsWith("--")) {
                            continue;
                        }
                        sql.append(line).append('\n');
                        // A statement ends only where a line ends with ";", so text after the last
                        // such line is never run.
                        if (line.trim().endsWith(";")) {
                            // The trailing semicolon is removed before the statement is sent.
                            st.execute(sql.toString().trim().replaceAll(";$", ""));
                            sql.setLength(0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("reset " + db + ": " + e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(String sql, Object... args) throws SQLException {
        // Generated keys are always requested so that exec can return the new id of an insert.
        PreparedStatement ps = conn().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }

    /** insert 返回自增id, 其它返回影响行数 */
    public static int exec(String sql, Object... args) {
        try (PreparedStatement ps = prepare(sql, args)) {
            int count = ps.executeUpdate();
            // Only statements starting with insert check for a key; an insert that yields none
            // falls back to the row count.
            if (sql.trim().toLowerCase().startsWith("insert")) {
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    if (keys.next()) {
                        return keys.getInt(1);
                    }
                }
            }
            return count;
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    /** 列名小写, null 值为 "" */
    public static List<Map<String, String>> rows(String sql, Object... args) {
        List<Map<String, String>> list = new ArrayList<>();
        try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    String value = rs.getString(i);
                    // Column labels are lowercased, so callers look up columns in lowercase
                    // whatever the SQL used.
                    row.put(rs.getMetaData().getColumnLabel(i).toLowerCase(), value == null ? "" : value);
                }
                list.add(row);
            }
            return list;
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    /** 第一行第一列, 无数据为 null */
    public static String one(String sql, Object... args) {
        try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
            // Only the first column of the first row is read; any other rows are ignored.
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    /** 带参数的请求, session 中登录用户为 1 */
    public static MockHttpServletRequest request(Map<String, String> params) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setParameters(params);
        MockHttpSession session = new MockHttpSession();
        // The session attribute weaver_user@bean holds a User built with id 1.
        session.setAttribute("weaver_user@bean", new User(1));
        request.setSession(session);
        return request;
    }
}
