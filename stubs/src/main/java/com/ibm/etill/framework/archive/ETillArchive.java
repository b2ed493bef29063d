// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.archive;

import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The payment server's database. Its settings are the system properties etill.url (the JDBC URL,
 * by default a file database etill in the working folder) and etill.owner (the schema, PUBLIC).
 * An instance runs one query on a connection of its own.
 */
public class ETillArchive {

    private Connection queryConnection;

    public static String geteTillDatabaseOwner() {
        return System.getProperty("etill.owner", "PUBLIC");
    }

    public static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(System.getProperty("etill.url", "jdbc:h2:./etill"), "sa", "");
    }

    /** Runs the query, with the values bound to its parameter markers in order. */
    public ResultSet beginQuery(String sql, String... values) throws SQLException {
        queryConnection = getConnection();
        PreparedStatement statement = queryConnection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            addString(values[i], statement, i + 1);
        }
        return statement.executeQuery();
    }

    public void endQuery() throws SQLException {
        if (queryConnection != null) {
            queryConnection.close();
            queryConnection = null;
        }
    }

    public static String readString(ResultSet result, String column) throws SQLException {
        return result.getString(column);
    }

    public static Integer readInteger(ResultSet result, String column) throws SQLException {
        int value = result.getInt(column);
        return result.wasNull() ? null : Integer.valueOf(value);
    }

    public static void addString(String value, PreparedStatement statement, int index) throws SQLException {
        if (value == null) {
            statement.setNull(index, Types.VARCHAR);
        } else {
            statement.setString(index, value);
        }
    }

    public static void addInteger(Integer value, PreparedStatement statement, int index) throws SQLException {
        if (value == null) {
            statement.setNull(index, Types.INTEGER);
        } else {
            statement.setInt(index, value.intValue());
        }
    }

    /**
     * Inserts, updates or deletes ("INSERT", "UPDATE", "DELETE") one row of a stand-in table. The
     * first keyCount columns are the row's key.
     */
    public static void writeRow(Connection connection, String kind, String table, String[] columns,
                                Object[] values, int keyCount) throws ETillAbortOperation {
        StringBuilder sql = new StringBuilder();
        StringBuilder keys = new StringBuilder();
        int[] order = new int[columns.length];
        int bound = 0;
        for (int i = 0; i < keyCount; i++) {
            keys.append(i == 0 ? " WHERE " : " AND ").append(columns[i]).append(" = ?");
        }
        if (kind.equals("INSERT")) {
            sql.append("INSERT INTO ").append(geteTillDatabaseOwner()).append('.').append(table)
               .append(" (").append(String.join(", ", columns)).append(") VALUES (")
               .append("?, ".repeat(columns.length - 1)).append("?)");
            for (int i = 0; i < columns.length; i++) {
                order[bound++] = i;
            }
        } else if (kind.equals("UPDATE")) {
            sql.append("UPDATE ").append(geteTillDatabaseOwner()).append('.').append(table).append(" SET ");
            for (int i = keyCount; i < columns.length; i++) {
                sql.append(i == keyCount ? "" : ", ").append(columns[i]).append(" = ?");
                order[bound++] = i;
            }
            sql.append(keys);
        } else {
            sql.append("DELETE FROM ").append(geteTillDatabaseOwner()).append('.').append(table).append(keys);
        }
        if (!kind.equals("INSERT")) {
            for (int i = 0; i < keyCount; i++) {
                order[bound++] = i;
            }
        }
        try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
            for (int i = 0; i < bound; i++) {
                statement.setObject(i + 1, values[order[i]]);
            }
            statement.executeUpdate();
        } catch (SQLException e) {
            System.err.println("etill " + kind + " " + table + " failed: " + e.getMessage());
            throw new ETillAbortOperation((short) 14, (short) 0);
        }
    }

    /** Closes a commit point's connection, rolling back what it did not commit. */
    static void close(Connection connection, boolean committed) {
        try {
            if (connection != null) {
                if (!committed) {
                    connection.rollback();
                }
                connection.close();
            }
        } catch (SQLException e) {
            System.err.println("etill: closing a connection failed: " + e.getMessage());
        }
    }
}
