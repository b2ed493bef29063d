// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.admin;

import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import javax.crypto.KeyGenerator;

/** The server's encryption keys, one row of ETKEY for each component and key type. */
public final class KeyAdmin {

    private KeyAdmin() {
    }

    public static boolean doesKeyExist(String componentName, String keyType) throws ETillAbortOperation {
        ETillArchive database = new ETillArchive();
        try {
            ResultSet result = database.beginQuery("SELECT KeyType FROM " + ETillArchive.geteTillDatabaseOwner()
                + ".ETKEY WHERE ComponentName = ? AND KeyType = ?", componentName, keyType);
            return result.next();
        } catch (SQLException e) {
            throw new ETillAbortOperation((short) 14, (short) 0);
        } finally {
            try {
                database.endQuery();
            } catch (SQLException e) {
                System.err.println("KeyAdmin: " + e.getMessage());
            }
        }
    }

    /** Generates a key of the type ("3DES" is DESede) and stores it with the SHA-256 hash of its bytes. */
    public static void generateCryptoKey(String componentName, String keyType) throws ETillAbortOperation {
        try (Connection connection = ETillArchive.getConnection();
             PreparedStatement statement = connection.prepareStatement("INSERT INTO "
                 + ETillArchive.geteTillDatabaseOwner() + ".ETKEY (ComponentName, KeyType, KEYPAIR, FirstKeyHash, "
                 + "TimeCreated) VALUES (?, ?, ?, ?, ?)")) {
            byte[] key = KeyGenerator.getInstance(keyType.equals("3DES") ? "DESede" : keyType)
                                     .generateKey().getEncoded();
            statement.setString(1, componentName);
            statement.setString(2, keyType);
            statement.setBytes(3, key);
            statement.setBytes(4, MessageDigest.getInstance("SHA-256").digest(key));
            statement.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
            statement.executeUpdate();
        } catch (SQLException | GeneralSecurityException e) {
            throw new ETillAbortOperation((short) 14, (short) 0);
        }
    }
}
