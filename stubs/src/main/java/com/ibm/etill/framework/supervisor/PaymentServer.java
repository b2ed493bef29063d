// Stand-in for the payment server (the host of the cassette), written for this project from the cassette's calls.
package com.ibm.etill.framework.supervisor;

import com.ibm.etill.framework.admin.AccountAdmin;
import com.ibm.etill.framework.admin.Admin;
import com.ibm.etill.framework.admin.CassetteAdmin;
import com.ibm.etill.framework.archive.ETillArchive;
import com.ibm.etill.framework.cassette.APIResponse;
import com.ibm.etill.framework.cassette.AcceptPaymentRequest;
import com.ibm.etill.framework.cassette.AdminRequest;
import com.ibm.etill.framework.cassette.ApprovalExpirationRequest;
import com.ibm.etill.framework.cassette.ApproveRequest;
import com.ibm.etill.framework.cassette.ApproveReversalRequest;
import com.ibm.etill.framework.cassette.BatchCloseRequest;
import com.ibm.etill.framework.cassette.BatchOpenRequest;
import com.ibm.etill.framework.cassette.BatchPurgeRequest;
import com.ibm.etill.framework.cassette.CancelOrderRequest;
import com.ibm.etill.framework.cassette.Cassette;
import com.ibm.etill.framework.cassette.CassetteRequest;
import com.ibm.etill.framework.cassette.CloseOrderRequest;
import com.ibm.etill.framework.cassette.DeleteBatchRequest;
import com.ibm.etill.framework.cassette.DepositRequest;
import com.ibm.etill.framework.cassette.DepositReversalRequest;
import com.ibm.etill.framework.cassette.ReceivePaymentRequest;
import com.ibm.etill.framework.cassette.RefundRequest;
import com.ibm.etill.framework.cassette.RefundReversalRequest;
import com.ibm.etill.framework.payapi.Amount;
import com.ibm.etill.framework.payapi.Batch;
import com.ibm.etill.framework.payapi.Credit;
import com.ibm.etill.framework.payapi.ETillAbortOperation;
import com.ibm.etill.framework.payapi.Order;
import com.ibm.etill.framework.payapi.ParameterTable;
import com.ibm.etill.framework.payapi.Payment;
import com.ibm.etill.framework.payapi.Transaction;
import com.ibm.etill.framework.payapi.validation.ParameterValidator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the payment server: loads and starts the cassette, rebuilds what its tables hold, then
 * services one command a line, NAME KEY=VALUE ... (a value with spaces goes in double quotes), and
 * answers NAME PRIMARY SECONDARY. Settings are system properties: etill.url and etill.owner (see
 * ETillArchive), etill.trace (see Trace), etill.cassette (the cassette class) and etill.messageID.
 */
public class PaymentServer {

    private static final Map TOKENS = Map.of("CREATEACCOUNT", 1259, "MODIFYACCOUNT", 1260, "DELETEACCOUNT", 1261,
        "CREATECASSETTEOBJECT", 1265, "MODIFYCASSETTEOBJECT", 1266, "DELETECASSETTEOBJECT", 1267,
        "STARTACCOUNT", 1273, "STOPACCOUNT", 1276);

    /** The secondary code the server answers for each framework parameter it checks. */
    private static final Map CODES = Map.of("MERCHANTNUMBER", 110, "ACCOUNTNUMBER", 115, "AMOUNT", 117,
        "CURRENCY", 118, "ORDERNUMBER", 204, "PAYMENTNUMBER", 205, "CREDITNUMBER", 206, "BATCHNUMBER", 207);

    private static final Set COMMANDS = Set.of("ACCEPTPAYMENT", "RECEIVEPAYMENT", "CANCELORDER", "CLOSEORDER",
        "APPROVE", "APPROVEREVERSAL", "DEPOSIT", "DEPOSITREVERSAL", "APPROVALEXPIRATION", "REFUND", "REFUNDREVERSAL",
        "BATCHOPEN", "BATCHCLOSE", "BATCHPURGE", "DELETEBATCH");

    private static final Pattern PARAMETER = Pattern.compile("(\\S+?)=(\"[^\"]*\"|\\S*)");

    private Cassette cassette;
    private String cassetteName;
    private final Vector undo = new Vector();

    public static void main(String[] args) throws Exception {
        PaymentServer server = new PaymentServer();
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equalsIgnoreCase("QUIT"); line = in.readLine()) {
            if (!line.isBlank()) {
                System.out.println(server.execute(line));
            }
        }
        server.stop();
    }

    /** Creates the tables that are missing: the server's script, then the cassette's (named as its class). */
    public static void createTables(Connection connection) throws Exception {
        try (Statement statement = connection.createStatement()) {
            statement.execute("CREATE SCHEMA IF NOT EXISTS " + ETillArchive.geteTillDatabaseOwner());
            statement.execute("SET SCHEMA " + ETillArchive.geteTillDatabaseOwner());
            statement.execute("RUNSCRIPT FROM 'classpath:/com/ibm/etill/framework/supervisor/PaymentServer.sql'");
            statement.execute("RUNSCRIPT FROM 'classpath:/" + cassetteClass().replace('.', '/') + ".sql'");
        }
    }

    private static String cassetteClass() {
        return System.getProperty("etill.cassette", "com.ibm.etill.offlinecardcassette.OfflineCardCassette");
    }

    public void start() throws Exception {
        cassetteName = System.getProperty("etill.messageID", "OfflineCard");
        try (Connection connection = ETillArchive.getConnection()) {
            createTables(connection);
        }
        cassette = (Cassette) Class.forName(cassetteClass()).getDeclaredConstructor().newInstance();
        Admin.clear();
        Admin.addCassetteAdminObject(cassetteName, new CassetteAdmin(cassette));
        Supervisor.start(cassette, cassetteName);
        cassette.setMessageID(cassetteName);
        cassette.readCassetteConfig();
        cassette.verifyConfig();
        cassette.initializeCassette();
        cassette.createComPoints();
        resurrect();
        for (Enumeration e = Admin.accounts(); e.hasMoreElements(); ) {
            AccountAdmin account = (AccountAdmin) e.nextElement();
            if (account.getActive()) {
                ParameterTable parameters = new ParameterTable();
                parameters.put("MERCHANTNUMBER", account.getMerchantNumber());
                parameters.put("ACCOUNTNUMBER", account.getAccountNumber());
                execute("STARTACCOUNT", parameters, new ParameterTable());
            }
        }
        cassette.start();
    }

    public void stop() throws ETillAbortOperation {
        cassette.destroyComPoints();
        cassette.shutdown();
        Supervisor.stop();
    }

    /** Services one command line and answers NAME PRIMARY SECONDARY, or NAME error: TEXT. */
    public String execute(String line) {
        String name = line.trim().split("\\s+")[0].toUpperCase();
        ParameterTable parameters = new ParameterTable();
        ParameterTable protocolData = new ParameterTable();
        Matcher matcher = PARAMETER.matcher(line);
        while (matcher.find()) {
            String key = matcher.group(1).toUpperCase();
            String value = matcher.group(2).replaceAll("^\"|\"$", "");
            if (key.startsWith("$")) {
                protocolData.put(key, value);
            } else {
                parameters.put(key, key.equals("ENABLED") ? Boolean.valueOf(value.equals("1")) : value);
            }
        }
        return execute(name, parameters, protocolData);
    }

    private String execute(String name, ParameterTable parameters, ParameterTable protocolData) {
        synchronized (Supervisor.LOCK) {
            undo.clear();
            try {
                APIResponse response = run(name, parameters, protocolData);
                Supervisor.getThreadCommitPoint().commit();
                return name + " " + response.getPrimaryRC() + " " + response.getSecondaryRC();
            } catch (ETillAbortOperation e) {
                fail();
                return name + " " + e.getPrimaryRC() + " " + e.getSecondaryRC();
            } catch (RuntimeException e) {
                fail();
                return name + " error: " + e.getMessage();
            }
        }
    }

    /** Drops the new objects of a failed command and what it had listed for the database. */
    private void fail() {
        for (Object action : undo) {
            ((Runnable) action).run();
        }
        Supervisor.getThreadCommitPoint().clear();
    }

    private APIResponse run(String name, ParameterTable parameters, ParameterTable protocolData)
        throws ETillAbortOperation {
        Map validators = cassette.getParameterValidationTable();
        for (Object key : protocolData.keySet().toArray()) {
            ParameterValidator validator = (ParameterValidator) validators.get(key);
            if (validator != null) {
                protocolData.put(key, validator.validate((String) protocolData.get(key)));
            }
        }
        if (!TOKENS.containsKey(name) && !COMMANDS.contains(name)) {
            throw new IllegalArgumentException("unknown command");
        }
        if (TOKENS.containsKey(name)) {
            return admin((Integer) TOKENS.get(name), parameters, protocolData);
        }
        if (name.equals("ACCEPTPAYMENT")) {
            return acceptPayment(parameters, protocolData);
        }
        if (name.startsWith("BATCH") || name.equals("DELETEBATCH")) {
            Batch batch = Supervisor.retrieveBatch(need(parameters, "MERCHANTNUMBER"), need(parameters, "BATCHNUMBER"));
            if (batch == null) {
                throw refusal(2, "BATCHNUMBER");
            }
            APIResponse response = service(switch (name) {
                case "BATCHOPEN" -> new BatchOpenRequest(parameters, protocolData, batch);
                case "BATCHCLOSE" -> new BatchCloseRequest(null, batch, parameters, protocolData);
                case "BATCHPURGE" -> new BatchPurgeRequest(parameters, protocolData, batch);
                default -> new DeleteBatchRequest(parameters, protocolData, batch);
            });
            if (name.equals("DELETEBATCH") && response.getPrimaryRC() == 0) {
                Supervisor.forgetBatch(batch);
            }
            return response;
        }
        Order order = Supervisor.retrieveOrder(need(parameters, "MERCHANTNUMBER"), need(parameters, "ORDERNUMBER"));
        if (order == null) {
            throw refusal(2, "ORDERNUMBER");
        }
        switch (name) {
            case "RECEIVEPAYMENT":
                if (!cassette.isReceivePaymentSupported()) {
                    throw new ETillAbortOperation((short) 55, (short) 0);
                }
                return service(new ReceivePaymentRequest(parameters, protocolData, order));
            case "CANCELORDER":
                return service(new CancelOrderRequest(parameters, protocolData, order));
            case "CLOSEORDER":
                return service(new CloseOrderRequest(parameters, protocolData, order));
            case "REFUND":
            case "REFUNDREVERSAL":
                Transaction credit = transaction(order, parameters, protocolData, "CREDITNUMBER", name.equals("REFUND"));
                return service(name.equals("REFUND")
                    ? new RefundRequest(parameters, protocolData, order, credit, amount(parameters, order, credit))
                    : new RefundReversalRequest(parameters, protocolData, order, credit, amount(parameters, order, credit)));
            default:
                Transaction payment = transaction(order, parameters, protocolData, "PAYMENTNUMBER", name.equals("APPROVE"));
                Amount amount = amount(parameters, order, payment);
                return service(switch (name) {
                    case "APPROVE" -> new ApproveRequest(parameters, protocolData, order, payment, amount,
                                                         "1".equals(parameters.get("DEPOSITFLAG")));
                    case "APPROVEREVERSAL" -> new ApproveReversalRequest(parameters, protocolData, order, payment, amount);
                    case "DEPOSIT" -> new DepositRequest(parameters, protocolData, order, payment, amount);
                    case "DEPOSITREVERSAL" -> new DepositReversalRequest(parameters, protocolData, order, payment, amount);
                    default -> new ApprovalExpirationRequest(parameters, protocolData, order, payment, amount);
                });
        }
    }

    /** Services an admin command in validation mode and, when that answers 0/0, for real. */
    private APIResponse admin(int token, ParameterTable parameters, ParameterTable protocolData)
        throws ETillAbortOperation {
        AccountAdmin account = null;
        if (token < 1265 || token > 1267) {
            account = Admin.getAccountAdminObject(cassetteName, need(parameters, "MERCHANTNUMBER"),
                                                  need(parameters, "ACCOUNTNUMBER"));
            if (token == 1259 && account != null) {
                throw refusal(8, "ACCOUNTNUMBER");
            }
            if (token != 1259 && account == null) {
                throw new ETillAbortOperation((short) 57, (short) 604);
            }
        }
        AdminRequest request = new AdminRequest(token, parameters, protocolData);
        APIResponse response = service(request);
        if (response.getPrimaryRC() != 0 || response.getSecondaryRC() != 0) {
            return response;
        }
        if (token == 1259) {
            AccountAdmin created = new AccountAdmin((String) parameters.get("MERCHANTNUMBER"),
                (String) parameters.get("ACCOUNTNUMBER"), cassetteName, (Boolean) parameters.get("ENABLED"));
            Admin.addAccountAdminObject(created);
            undo.add((Runnable) () -> Admin.removeAccountAdminObject(created));
            Supervisor.getThreadCommitPoint().addToCreateList(created);
        } else if (token == 1273 || token == 1276) {
            account.setActive(token == 1273);
            Supervisor.getThreadCommitPoint().addToUpdateList(account);
        }
        request.setValidationMode(false);
        response = service(request);
        if (token == 1261) {
            Admin.removeAccountAdminObject(account);
            Supervisor.getThreadCommitPoint().addToDeleteList(account);
        }
        return response;
    }

    private APIResponse acceptPayment(ParameterTable parameters, ParameterTable protocolData)
        throws ETillAbortOperation {
        String merchantNumber = need(parameters, "MERCHANTNUMBER");
        String orderNumber = need(parameters, "ORDERNUMBER");
        int amount = number(parameters, "AMOUNT");
        short currency = (short) number(parameters, "CURRENCY");
        for (Object validator : cassette.getParameterValidationTable().entrySet()) {
            Map.Entry entry = (Map.Entry) validator;
            if (!((ParameterValidator) entry.getValue()).isOptional() && !protocolData.containsKey(entry.getKey())) {
                throw new ETillAbortOperation((short) 3, ((ParameterValidator) entry.getValue()).getMessageNumber());
            }
        }
        if (Supervisor.retrieveOrder(merchantNumber, orderNumber) != null) {
            throw refusal(8, "ORDERNUMBER");
        }
        String accountNumber = (String) parameters.get("ACCOUNTNUMBER");
        if (accountNumber != null && Admin.getAccountAdminObject(cassetteName, merchantNumber, accountNumber) == null) {
            throw new ETillAbortOperation((short) 57, (short) 604);
        }
        Order order = new Order(merchantNumber, orderNumber, accountNumber, new Amount(amount, currency));
        order.setCassetteOrder(cassette.newCassetteOrder(order, protocolData));
        Supervisor.addOrder(order);
        undo.add((Runnable) () -> Supervisor.removeOrder(order));
        return service(new AcceptPaymentRequest(parameters, protocolData, order));
    }

    /** The order's payment or credit of that number; for APPROVE and REFUND a new one when there is none. */
    private Transaction transaction(Order order, ParameterTable parameters, ParameterTable protocolData,
                                    String numberName, boolean mayCreate) throws ETillAbortOperation {
        String number = need(parameters, numberName);
        boolean payment = numberName.equals("PAYMENTNUMBER");
        Transaction transaction = payment ? order.getPayment(number) : order.getCredit(number);
        if (transaction == null && !mayCreate) {
            throw refusal(2, numberName);
        }
        if (transaction == null && payment) {
            Payment created = new Payment(order, number, number(parameters, "AMOUNT"));
            created.setCassetteTransaction(cassette.newCassettePayment(created, protocolData));
            order.addPayment(created);
            undo.add((Runnable) () -> order.removePayment(created));
            transaction = created;
        } else if (transaction == null) {
            Credit created = new Credit(order, number, number(parameters, "AMOUNT"));
            created.setCassetteTransaction(cassette.newCassetteCredit(created, protocolData));
            order.addCredit(created);
            undo.add((Runnable) () -> order.removeCredit(created));
            transaction = created;
        }
        return transaction;
    }

    /** The request's AMOUNT in the order's currency, or the transaction's own amount when it has none. */
    private static Amount amount(ParameterTable parameters, Order order, Transaction transaction)
        throws ETillAbortOperation {
        int amount = parameters.containsKey("AMOUNT") ? number(parameters, "AMOUNT") : transaction.getAmount();
        return new Amount(amount, order.getAmount().getCurrency());
    }

    private APIResponse service(CassetteRequest request) throws ETillAbortOperation {
        APIResponse response = new APIResponse(request);
        cassette.service(request, response);
        return response;
    }

    private static String need(ParameterTable parameters, String name) throws ETillAbortOperation {
        String value = (String) parameters.get(name);
        if (value == null) {
            throw refusal(3, name);
        }
        return value;
    }

    private static int number(ParameterTable parameters, String name) throws ETillAbortOperation {
        try {
            return Integer.parseInt(need(parameters, name));
        } catch (NumberFormatException e) {
            throw refusal(7, name);
        }
    }

    private static ETillAbortOperation refusal(int primaryRC, String parameter) {
        return new ETillAbortOperation((short) primaryRC, ((Integer) CODES.get(parameter)).shortValue());
    }

    /** Rebuilds the accounts, batches, orders, payments and credits from the server's tables. */
    private void resurrect() throws SQLException, ETillAbortOperation {
        for (ResultSet row : rows("ETACCOUNT")) {
            AccountAdmin account = new AccountAdmin(row.getString("MerchantName"), row.getString("AccountNumber"),
                                                    row.getString("CassetteName"), null);
            account.initializeCommon(row);
            Admin.addAccountAdminObject(account);
        }
        for (ResultSet row : rows("ETBATCH")) {
            Batch batch = new Batch(row.getString("MerchantName"), row.getString("AccountNumber"),
                                    row.getString("BatchNumber"), row.getTimestamp("TimeCreated"));
            batch.setCurrentState(row.getInt("BatchState"));
            batch.setBatchStatus(row.getShort("BatchStatus"));
            batch.setCloseAllowed(row.getBoolean("CloseAllowed"));
            batch.setPurgeAllowed(row.getBoolean("PurgeAllowed"));
            batch.setTimeClosed(row.getTimestamp("TimeClosed"));
            batch.setCassetteBatch(cassette.resurrectCassetteBatch(batch));
            Supervisor.addBatch(batch, batch.getCurrentState() != 4);
        }
        for (ResultSet row : rows("ETORDER")) {
            Order order = new Order(row.getString("MerchantName"), row.getString("OrderNumber"),
                row.getString("AccountNumber"), new Amount(row.getInt("Amount"), row.getShort("Currency")));
            order.setCurrentState(row.getInt("ORDERSTATE"));
            order.setCassetteOrder(cassette.resurrectCassetteOrder(order));
            Supervisor.addOrder(order);
        }
        for (ResultSet row : rows("ETPAYMENT")) {
            Order order = Supervisor.retrieveOrder(row.getString("MerchantName"), row.getString("OrderNumber"));
            Payment payment = new Payment(order, row.getString("PaymentNumber"), row.getInt("Amount"));
            payment.setDepositAmount(row.getInt("DepositAmount"));
            if (row.getTimestamp("ApproveTime") != null) {
                payment.setApproveTime(row.getTimestamp("ApproveTime").getTime(), false);
            }
            resurrect(payment, row, "PaymentState");
            payment.setCassetteTransaction(cassette.resurrectCassettePayment(payment));
            order.addPayment(payment);
            if (payment.getBatchNumber() != null) {
                Supervisor.retrieveBatch(order.getMerchantNumber(), payment.getBatchNumber()).addPayment(payment);
            }
        }
        for (ResultSet row : rows("ETCREDIT")) {
            Order order = Supervisor.retrieveOrder(row.getString("MerchantName"), row.getString("OrderNumber"));
            Credit credit = new Credit(order, row.getString("CreditNumber"), row.getInt("Amount"));
            resurrect(credit, row, "CreditState");
            credit.setCassetteTransaction(cassette.resurrectCassetteCredit(credit));
            order.addCredit(credit);
            if (credit.getBatchNumber() != null) {
                Supervisor.retrieveBatch(order.getMerchantNumber(), credit.getBatchNumber()).addCredit(credit);
            }
        }
    }

    private static void resurrect(Transaction transaction, ResultSet row, String stateColumn) throws SQLException {
        transaction.setCurrentState(row.getInt(stateColumn));
        transaction.setBatchNumber(row.getString("BatchNumber"));
        transaction.setReferenceNumber(row.getString("ReferenceNumber"));
        transaction.setNewTransaction(false);
    }

    /** Every row of a server table, each read in turn from one open result. */
    private static Iterable<ResultSet> rows(String table) throws SQLException {
        ETillArchive database = new ETillArchive();
        ResultSet result = database.beginQuery("SELECT * FROM " + ETillArchive.geteTillDatabaseOwner() + "." + table);
        return () -> new java.util.Iterator<ResultSet>() {
            public boolean hasNext() {
                try {
                    if (result.next()) {
                        return true;
                    }
                    database.endQuery();
                    return false;
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            }

            public ResultSet next() { return result; }
        };
    }
}
