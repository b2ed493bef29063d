// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.archive;

import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The objects one thread has created, changed and deleted. commit() writes them on one connection:
 * the creates, then the updates, then the deletes, each object once per list.
 */
public class CommitPoint {

    private final Vector createList = new Vector();
    private final Vector updateList = new Vector();
    private final Vector deleteList = new Vector();

    public void addToCreateList(Archivable object) { add(createList, object); }

    public void addToUpdateList(Archivable object) { add(updateList, object); }

    public void addToDeleteList(Archivable object) { add(deleteList, object); }

    private static void add(Vector list, Archivable object) {
        for (Object listed : list) {
            if (listed == object) {
                return;
            }
        }
        list.addElement(object);
    }

    public void commit() throws ETillAbortOperation {
        Connection connection = null;
        boolean committed = false;
        try {
            connection = ETillArchive.getConnection();
            connection.setAutoCommit(false);
            for (Object object : createList) {
                ((Archivable) object).createRecord(connection);
            }
            for (Object object : updateList) {
                ((Archivable) object).updateRecord(connection);
            }
            for (Object object : deleteList) {
                ((Archivable) object).deleteRecord(connection);
            }
            connection.commit();
            committed = true;
        } catch (SQLException e) {
            throw new ETillAbortOperation((short) 14, (short) 0);
        } finally {
            clear();
            ETillArchive.close(connection, committed);
        }
    }

    /** Forgets everything listed. */
    public void clear() {
        createList.clear();
        updateList.clear();
        deleteList.clear();
    }
}
