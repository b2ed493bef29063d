-- Stand-in for the payment server: its own tables, created in the database owner's schema at start.
CREATE TABLE IF NOT EXISTS ETACCOUNT (
    MerchantName VARCHAR(64) NOT NULL, AccountNumber VARCHAR(64) NOT NULL, CassetteName VARCHAR(64) NOT NULL,
    ENABLED BOOLEAN, ACTIVE BOOLEAN, VALID BOOLEAN, PENDING BOOLEAN, MESSAGESKEY VARCHAR(64),
    PRIMARY KEY (MerchantName, AccountNumber, CassetteName));
CREATE TABLE IF NOT EXISTS ETORDER (
    MerchantName VARCHAR(64) NOT NULL, OrderNumber VARCHAR(64) NOT NULL, AccountNumber VARCHAR(64),
    Amount INTEGER, Currency VARCHAR(3), ORDERSTATE INTEGER,
    PRIMARY KEY (MerchantName, OrderNumber));
CREATE TABLE IF NOT EXISTS ETPAYMENT (
    MerchantName VARCHAR(64) NOT NULL, OrderNumber VARCHAR(64) NOT NULL, PaymentNumber VARCHAR(64) NOT NULL,
    Amount INTEGER, PaymentState INTEGER, BatchNumber VARCHAR(64), ReferenceNumber VARCHAR(64),
    DepositAmount INTEGER, ApproveTime TIMESTAMP,
    PRIMARY KEY (MerchantName, OrderNumber, PaymentNumber));
CREATE TABLE IF NOT EXISTS ETCREDIT (
    MerchantName VARCHAR(64) NOT NULL, OrderNumber VARCHAR(64) NOT NULL, CreditNumber VARCHAR(64) NOT NULL,
    Amount INTEGER, CreditState INTEGER, BatchNumber VARCHAR(64), ReferenceNumber VARCHAR(64),
    PRIMARY KEY (MerchantName, OrderNumber, CreditNumber));
CREATE TABLE IF NOT EXISTS ETBATCH (
    MerchantName VARCHAR(64) NOT NULL, BatchNumber VARCHAR(64) NOT NULL, AccountNumber VARCHAR(64),
    BatchState INTEGER, BatchStatus SMALLINT, CloseAllowed BOOLEAN, PurgeAllowed BOOLEAN,
    TimeCreated TIMESTAMP, TimeClosed TIMESTAMP,
    PRIMARY KEY (MerchantName, BatchNumber));
CREATE TABLE IF NOT EXISTS ETKEY (
    ComponentName VARCHAR(64) NOT NULL, KeyType VARCHAR(16) NOT NULL, KEYPAIR VARBINARY(1024),
    FirstKeyHash VARBINARY(64), SecondKeyHash VARBINARY(64), TimeCreated TIMESTAMP, ExpirationTime TIMESTAMP);
