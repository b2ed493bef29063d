// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.admin;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.payapi.Batch;
import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Hashtable;

/** The framework's account of a merchant at a cassette, with its open batches. Its row is in ETACCOUNT. */
public class AccountAdmin extends AdminObject {

    private final String merchantNumber;
    private final String accountNumber;
    private final String cassetteName;
    private final Hashtable openBatches = new Hashtable();

    public AccountAdmin(String merchantNumber, String accountNumber, String cassetteName, Boolean enabled) {
        super(enabled);
        this.merchantNumber = merchantNumber;
        this.accountNumber = accountNumber;
        this.cassetteName = cassetteName;
    }

    public String getMerchantNumber() { return merchantNumber; }

    public String getAccountNumber() { return accountNumber; }

    public String getCassetteName() { return cassetteName; }

    /** The account's open batches by batch number, as they are now. */
    public Hashtable batchesForAccount() { return (Hashtable) openBatches.clone(); }

    public void addOpenBatch(Batch batch) { openBatches.put(batch.getBatchNumber(), batch); }

    public void removeOpenBatch(Batch batch) { openBatches.remove(batch.getBatchNumber()); }

    public void createRecord(Connection connection) throws ETillAbortOperation {
        try (PreparedStatement statement = connection.prepareStatement("INSERT INTO "
                 + ETillArchive.geteTillDatabaseOwner() + ".ETACCOUNT (MerchantName, AccountNumber, CassetteName, "
                 + "ENABLED, ACTIVE, VALID, PENDING, MESSAGESKEY) VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
            setCommonDatabaseFields(connection, statement, setKey(statement, 1));
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new ETillAbortOperation((short) 14, (short) 0);
        }
    }

    public void updateRecord(Connection connection) throws ETillAbortOperation {
        try (PreparedStatement statement = connection.prepareStatement("UPDATE "
                 + ETillArchive.geteTillDatabaseOwner() + ".ETACCOUNT SET ENABLED = ?, ACTIVE = ?, VALID = ?, "
                 + "PENDING = ?, MESSAGESKEY = ? WHERE MerchantName = ? AND AccountNumber = ? AND CassetteName = ?")) {
            setKey(statement, setCommonDatabaseFields(connection, statement, 1));
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new ETillAbortOperation((short) 14, (short) 0);
        }
    }

    public void deleteRecord(Connection connection) throws ETillAbortOperation {
        ETillArchive.writeRow(connection, "DELETE", "ETACCOUNT", new String[] {"MerchantName", "AccountNumber",
            "CassetteName"}, new Object[] {merchantNumber, accountNumber, cassetteName}, 3);
    }

    /** Binds merchant, account and cassette name from the index on; returns the next index. */
    private int setKey(PreparedStatement statement, int index) throws SQLException {
        statement.setString(index++, merchantNumber);
        statement.setString(index++, accountNumber);
        statement.setString(index++, cassetteName);
        return index;
    }
}
