package weaver.conn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import weaver.general.Util;
import weaver.host.Settings;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the e-cology platform class weaver.conn.RecordSet (the host is not rebuilt):
 * runs the SQL over JDBC on MariaDB, one connection per thread, and keeps a query's result in memory.
 * Errors are logged and reported as false, as the platform does.
 */
public class RecordSet {
    private static final Logger log = LoggerFactory.getLogger(RecordSet.class);
    private static final ThreadLocal<Connection> CONNECTION = new ThreadLocal<>();

    private String[] columns = new String[0];
    private final List<String[]> rows = new ArrayList<>();
    private int cursor = -1;

    private static Connection connection() throws SQLException {
        Connection c = CONNECTION.get();
        if (c == null || !c.isValid(2)) {
            String url = "jdbc:mariadb://" + Settings.get("db.host") + ":" + Settings.get("db.port") + "/" + Settings.get("db.name");
            c = DriverManager.getConnection(url, Settings.get("db.user"), Settings.get("db.password"));
            try (Statement st = c.createStatement()) {
                st.execute("SET SESSION sql_mode = ''");
            }
            CONNECTION.set(c);
        }
        return c;
    }

    private PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(sql);
        for (int i = 0; args != null && i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }

    public boolean executeQuery(String sql, Object... args) {
        columns = new String[0];
        rows.clear();
        cursor = -1;
        try (PreparedStatement ps = prepare(sql, args)) {
            if (ps.execute()) {
                try (ResultSet rs = ps.getResultSet()) {
                    ResultSetMetaData md = rs.getMetaData();
                    columns = new String[md.getColumnCount()];
                    for (int i = 0; i < columns.length; i++) {
                        columns[i] = md.getColumnLabel(i + 1);
                    }
                    while (rs.next()) {
                        String[] row = new String[columns.length];
                        for (int i = 0; i < row.length; i++) {
                            row[i] = rs.getString(i + 1);
                        }
                        rows.add(row);
                    }
                }
            }
            return true;
        } catch (SQLException e) {
            log.error("executeQuery failed: {} {}", sql, e.getMessage());
            return false;
        }
    }

    public boolean executeUpdate(String sql, Object... args) {
        try (PreparedStatement ps = prepare(sql, args)) {
            ps.execute();
            return true;
        } catch (SQLException e) {
            log.error("executeUpdate failed: {} {}", sql, e.getMessage());
            return false;
        }
    }

    public boolean execute(String sql) {
        return executeUpdate(sql);
    }

    public boolean executeBatchSql(String sql, List<List> params) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            for (List row : params) {
                for (int i = 0; i < row.size(); i++) {
                    ps.setObject(i + 1, row.get(i));
                }
                ps.addBatch();
            }
            ps.executeBatch();
            return true;
        } catch (SQLException e) {
            log.error("executeBatchSql failed: {} {}", sql, e.getMessage());
            return false;
        }
    }

    public boolean next() {
        if (cursor + 1 < rows.size()) {
            cursor++;
            return true;
        }
        return false;
    }

    public String[] getColumnName() {
        return columns.clone();
    }

    public String getString(String label) {
        if (cursor < 0 || cursor >= rows.size()) {
            return "";
        }
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equalsIgnoreCase(label)) {
                return Util.null2String(rows.get(cursor)[i]);
            }
        }
        return "";
    }

    public int getInt(String label) {
        return Util.getIntValue(getString(label));
    }

    /**
     * This stub always answers mysql, whereas the platform's RecordSet reports the type of the
     * database it is configured for.
     */
    public String getDBType() {
        return "mysql";
    }
}
