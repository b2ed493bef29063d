// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.archive;

import com.ibm.etill.framework.payapi.ETillAbortOperation;

import java.sql.Connection;

/** An object that writes its own rows when a commit point is committed. */
public interface Archivable {

    void createRecord(Connection connection) throws ETillAbortOperation;

    void updateRecord(Connection connection) throws ETillAbortOperation;

    void deleteRecord(Connection connection) throws ETillAbortOperation;
}
