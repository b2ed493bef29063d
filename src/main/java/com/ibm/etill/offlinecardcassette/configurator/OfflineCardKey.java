package com.ibm.etill.offlinecardcassette.configurator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Vector;

/**
 * This class moves the offline cassette keys from the old offlinecardkey
 * table to the etkey table. This class reads the data that
 * is currently in the offlinecardkey table and writes it to the etkey table.
 *
 * These methods used to get and write data to and from the DB.
 *
 * This class is not meant to be used outside the configurator.
 *
 */
public class OfflineCardKey {
    
   // Component Name
   private static final String COMPONENTNAME = "OfflineCardCassette";

   // Old table names
   private static final String TABLE         = "OFFLINECARDKEY";
   // New table names
   private static final String ETKEY         = "ETKEY";
   // Old column names
   private static final String COL_COMPONENTNAME   = "ComponentName";
   /**
    * These names are used both to read OFFLINECARDKEY and as the ETKEY column list, so both tables
    * must use them.
    */
   private static final String COL_KEYPAIR         = "KEYPAIR";
   private static final String COL_KEYTYPE         = "KeyType";
   private static final String COL_FIRSTKEYHASH    = "FirstKeyHash";
   private static final String COL_SECONDKEYHASH   = "SecondKeyHash";
   private static final String COL_TIMECREATED     = "TimeCreated";
   private static final String COL_EXPIRATIONTIME  = "ExpirationTime";
   // New Values
   private static final String columnNames[]   = {
           COL_COMPONENTNAME,
           COL_KEYTYPE,
           COL_KEYPAIR,
           COL_FIRSTKEYHASH,
           COL_SECONDKEYHASH,
           COL_TIMECREATED,
           COL_EXPIRATIONTIME
   };

   // Queries and Updates
   private static final String ETKEYQUERY = "SELECT * FROM " +
                                            ETKEY + " WHERE " +
                                            COL_COMPONENTNAME + "='" +
                                            COMPONENTNAME  + "'";
    
   private static final String DELETEKEY = "delete from " + ETKEY +
                                           " where " + COL_COMPONENTNAME +
                                           " = '" + COMPONENTNAME + "'";
   
   /**
    * This positional form depends on the physical column order of ETKEY. writeToETKeyTable names
    * its columns explicitly instead.
    */
   private static final String INSERTKEY = "INSERT into " + ETKEY + 
                                           " values (?, ?, ?, ?, ?, ?, ?)";

   // Where the data is stored for reading the table
   // Vector to hold SQL Column data value
   private Vector keyType_v         = new Vector();
   /**
    * Together with keyType_v these are parallel lists: index i in each holds one source row, so
    * they must always grow together.
    */
   private Vector keyPair_v         = new Vector();
   private Vector firstKeyHash_v    = new Vector();
   private Vector secondKeyHash_v   = new Vector();
   private Vector timeCreated_v     = new Vector();
   private Vector timeExpire_v      = new Vector();
    
   // Persistence
   Connection conn;

   /**
    * Constructor
    */
   public OfflineCardKey(Connection conn) {
      this.conn = conn;
   }

   /**
    * Updates key table.
    * 1. Reads in offline card key table contents.
    * 2. Writes contents to ETKEY table.
    * 3. Drop the old offlinecardkey table.
    */
   public void updateKeyTable() throws Exception {
      // The old table is dropped even when nothing was copied, because ETKEY already had this
      // component's rows or the source was empty.
      boolean rowExists = false;
        
      // Read old table
      rowExists = readR22xTableContents();
           
      // update new ET key table.
      if (rowExists) {
         // If the write throws, the exception leaves before the drop, so the old table and its
         // keys are kept.
         writeToETKeyTable();
      } 
      // Drop old offline card key table
      dropOfflineCardKeyTable();
   }  
        
   /**
    * Checks to see if the offline card key table exists
    * @return true if the OFFLINECARDKEY exists  
    */
   public boolean doesOfflineCardKeyExists() {
      boolean rc = false;
      // Closing the statement closes its result set too.
      try (Statement stmt = conn.createStatement()) {
         // Any failure of this query counts as "table absent". An empty table still counts as
         // present, because the result of next() is not checked.
         ResultSet rs = stmt.executeQuery("SELECT * FROM " + TABLE);
         rs.next();
         rc = true;
       } catch (Exception ex) {
         rc = false;
       }
       return rc;
    }

   /**
    * Reads the offline card key table contents into vectors
    * @return returns true if rows are present in the offline card key table
    *         and none for this component are in the ETKEY table yet.
    */
    public boolean readR22xTableContents() throws Exception {
        
       // Exists any rows in ETKey already ????
       Statement stmt1 = conn.createStatement();
       // When ETKEY already holds rows for this component nothing is read. This stops a rerun from
       // inserting the keys twice, and the caller still drops the old table.
       ResultSet rs = stmt1.executeQuery(ETKEYQUERY);        
       boolean rowExists = rs.next();        
       stmt1.close();
         
       // Already present
       if (rowExists) {
          return false;
       }            
        
       // Now reading data from OfflineCardKey
       try (Statement stmt = conn.createStatement()) {
            boolean tableRowExists = false;

            // Read from table
            rs = stmt.executeQuery("SELECT * FROM " + TABLE);
            
            tableRowExists = rs.next();
            if (!tableRowExists) {
                return false;
            } else {
                // The first row was already fetched by the next() call above, so the loop starts
                // by reading it.
                for(; tableRowExists == true; tableRowExists = rs.next()) {
                    keyType_v.addElement(rs.getString(COL_KEYTYPE));
                    keyPair_v.addElement(rs.getBytes(COL_KEYPAIR));
                    firstKeyHash_v.addElement(rs.getBytes(COL_FIRSTKEYHASH));
                    secondKeyHash_v.addElement(rs.getBytes(COL_SECONDKEYHASH));
                    timeCreated_v.addElement(rs.getTimestamp(COL_TIMECREATED));
                    timeExpire_v.addElement(rs.getTimestamp(COL_EXPIRATIONTIME));
                }
             }
       } catch (Exception e) {
             Object[] args = {TABLE};
             // The message is a resource key; the underlying SQL exception is not attached.
             throw new Exception("PayServer.JDBCInfo.CannotReadRow");
       }
       return true;
    }

    /**
     * Drops OFFLINECARDKEY.
     */
    public void dropOfflineCardKeyTable() throws Exception {
        // Errors from the drop are discarded, so updateKeyTable finishes even when the table
        // remains.
        try {
            Statement stmt = conn.createStatement();
            stmt.executeUpdate("DROP TABLE " + TABLE);
            stmt.close();
                    
        } catch (Exception e) {
        
        }
    }
    
    /**
     * Writes ETKEY that was read from the offline card key table to
     * the ETKEY table.
     */
    public void writeToETKeyTable() throws Exception {
        try {

            // Parameters are set below in columnNames order: component, key type, key pair, first
            // hash, second hash, created time, expiration time.
            String sql          = constructSQLCreate(ETKEY, columnNames);
            Timestamp timeExpire   = null;
            int index           = 1;
            int rowNumber       = 0;
            // The row count comes from keyType_v alone, which relies on all six lists having the
            // same length.
            int numRows         = keyType_v.size();
                
            // Prepare the insert statement
            try (PreparedStatement pStmt = conn.prepareStatement(sql)) {
                // Write all the rows
                for (rowNumber=0; rowNumber < numRows; rowNumber++) {
                    // The parameter index restarts at 1 for every row, because the same prepared
                    // statement is reused.
                    index = 1;

                    // Set the column values for each row to be written
                    pStmt.setString(index++, COMPONENTNAME);
                    pStmt.setString(index++, (String)keyType_v.elementAt(rowNumber));
                    pStmt.setBytes(index++, (byte[])keyPair_v.elementAt(rowNumber));
                    pStmt.setBytes(index++, (byte[])firstKeyHash_v.elementAt(rowNumber));
                    pStmt.setBytes(index++, (byte[])secondKeyHash_v.elementAt(rowNumber));
                    pStmt.setTimestamp(index++, (Timestamp)timeCreated_v.elementAt(rowNumber));

                    timeExpire = (Timestamp)timeExpire_v.elementAt(rowNumber);                                                                      

                    // A null expiration is written with setNull and an explicit TIMESTAMP type, so the
                    // driver knows the SQL type of the missing value.
                    if (timeExpire != null) {
                        pStmt.setTimestamp(index++,
                            (Timestamp)timeExpire_v.elementAt(rowNumber));
                    } else {
                        pStmt.setNull(index++, Types.TIMESTAMP);
                    }
  
                    // Insert the row
                    pStmt.executeUpdate();
                }
            }
            return;
                
        } catch (Exception e) {
            Object[] args = {ETKEY};
            throw new Exception("PayServer.JDBCInfo.CannotWriteRow");
        }
    }
    
    /**
     * Helper method to create the insert SQL to be used with
     * the PreparedStatement.
     *
     * @param tableName the table name
     * @param columnNames array of strings for the column names
     */
    private String constructSQLCreate(String tableName, String[] columnNames) {
        StringBuffer columnLabels = new StringBuffer();
        StringBuffer columnValues = new StringBuffer();
    
        // For columns {"A","B","C"} this builds "A,B,C" and "?,?,?", with one placeholder per
        // name.
        for (int i = 0; i < columnNames.length; i++)
        {
            if (i != 0)
                columnLabels.append(",");
            columnLabels.append(columnNames[i]);
            if (i != 0)
                columnValues.append(",");
            columnValues.append("?");
        }
        // The result for ETKEY is "INSERT INTO ETKEY
        // (ComponentName,KeyType,KEYPAIR,FirstKeyHash,SecondKeyHash,TimeCreated,ExpirationTime)
        // VALUES  (?,?,?,?,?,?,?)".
        return new StringBuffer("INSERT INTO ")
            .append(tableName)
            .append(" (")
            .append(columnLabels.toString())
            .append(") VALUES ")
            .append(" (")
            .append(columnValues.toString())
            .append(")")
            .toString();
    }
}
