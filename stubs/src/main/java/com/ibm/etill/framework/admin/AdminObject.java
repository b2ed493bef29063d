// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.admin;

import com.ibm.etill.framework.archive.Archivable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An object the server administers: enabled by the administrator, active while it runs. Its rows
 * hold the columns ENABLED, ACTIVE, VALID, PENDING and MESSAGESKEY.
 */
public abstract class AdminObject implements Archivable {

    private Boolean enabled;
    private boolean active;
    private boolean valid = true;
    private boolean pending;
    private String messagesKey;

    protected AdminObject(Boolean enabled) {
        this.enabled = enabled;
    }

    /** A null enabled flag counts as enabled. */
    public boolean getEnabled() { return enabled == null || enabled.booleanValue(); }

    public void setEnabled(Boolean enabled) { this.enabled = enabled; }

    public boolean getActive() { return active; }

    public void setActive(boolean active) { this.active = active; }

    /** Applies a change of the enabled flag: a disabled object is inactive. */
    public void processConfigurationChanges() {
        if (!getEnabled()) {
            active = false;
        }
    }

    public void initializeCommon(ResultSet result) throws SQLException {
        enabled = (Boolean) result.getObject("ENABLED");
        active = result.getBoolean("ACTIVE");
        valid = result.getBoolean("VALID");
        pending = result.getBoolean("PENDING");
        messagesKey = result.getString("MESSAGESKEY");
    }

    /** Binds ENABLED, ACTIVE, VALID, PENDING and MESSAGESKEY from the index on; returns the next index. */
    public int setCommonDatabaseFields(Connection connection, PreparedStatement statement, int index)
        throws SQLException {
        if (enabled == null) {
            statement.setNull(index++, Types.BOOLEAN);
        } else {
            statement.setBoolean(index++, enabled.booleanValue());
        }
        statement.setBoolean(index++, active);
        statement.setBoolean(index++, valid);
        statement.setBoolean(index++, pending);
        statement.setString(index++, messagesKey);
        return index;
    }
}
