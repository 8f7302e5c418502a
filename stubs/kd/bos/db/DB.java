/* Stand-in for the host platform's API: JDBC on one in-memory H2 database, which runs the
 * project's schema.sql the first time it is opened. */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DB {
    private static Connection connection;

    private static synchronized Connection connection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:qmc;DB_CLOSE_DELAY=-1");
            connection.createStatement().execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
        }
        return connection;
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection().prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    /**
     * The route is ignored here and every statement runs on the one in-memory database, whereas
     * the platform picks the database by route.
     */
    public static <T> T query(DBRoute route, SqlBuilder sqlBuilder, ResultSetHandler<T> handler) {
        try (PreparedStatement statement = prepare(sqlBuilder.getSql(), sqlBuilder.getParams());
             ResultSet resultSet = statement.executeQuery()) {
            return handler.handle(resultSet);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
