// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.cassette;

import com.ibm.etill.framework.io.ETillConnection;
import com.ibm.etill.framework.payapi.Batch;
import com.ibm.etill.framework.payapi.Credit;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;

import java.util.Hashtable;
import java.util.Vector;

/** A payment cassette as the server loads, starts and calls it. */
public abstract class Cassette {

    public abstract void setMessageID(String messageID);

    public abstract void readCassetteConfig() throws ETillAbortOperation;

    public abstract void verifyConfig() throws ETillAbortOperation;

    public abstract void initializeCassette() throws ETillAbortOperation;

    public abstract Vector createComPoints() throws ETillAbortOperation;

    public abstract void destroyComPoints() throws ETillAbortOperation;

    public abstract void start();

    public abstract void shutdown();

    public abstract ProtocolRequest createProtocolRequest(ETillConnection connection) throws ETillAbortOperation;

    public abstract CassetteOrder newCassetteOrder(Order order, ParameterTable protocolData) throws ETillAbortOperation;

    public abstract CassetteOrder resurrectCassetteOrder(Order order) throws ETillAbortOperation;

    public abstract CassetteTransaction newCassettePayment(Payment payment, ParameterTable protocolData) throws ETillAbortOperation;

    public abstract CassetteTransaction resurrectCassettePayment(Payment payment) throws ETillAbortOperation;

    public abstract CassetteTransaction newCassetteCredit(Credit credit, ParameterTable protocolData) throws ETillAbortOperation;

    public abstract CassetteTransaction resurrectCassetteCredit(Credit credit) throws ETillAbortOperation;

    public abstract CassetteBatch newCassetteBatch(Batch batch, ParameterTable protocolData) throws ETillAbortOperation;

    public abstract CassetteBatch resurrectCassetteBatch(Batch batch) throws ETillAbortOperation;

    public abstract Hashtable getParameterValidationTable();

    public abstract boolean isReceivePaymentSupported();

    public abstract void service(CassetteRequest request, CassetteResponse response) throws ETillAbortOperation;
}
