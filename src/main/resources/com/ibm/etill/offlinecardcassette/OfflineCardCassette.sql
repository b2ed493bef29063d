-- The offline card cassette's tables, and the view of its orders that OfflineCardBrand reads.
-- The server runs this script at start, after its own, in the database owner's schema.
CREATE TABLE IF NOT EXISTS OFFLINECARDACCOUNT (
    MerchantNumber VARCHAR(64) NOT NULL, AccountNumber VARCHAR(64) NOT NULL,
    Currency VARCHAR(3), BatchCloseTime INTEGER,
    PRIMARY KEY (MerchantNumber, AccountNumber));
CREATE TABLE IF NOT EXISTS OFFLINECARDBRAND (
    MerchantNumber VARCHAR(64) NOT NULL, AccountNumber VARCHAR(64) NOT NULL, BrandId VARCHAR(40) NOT NULL,
    ENABLED BOOLEAN, ACTIVE BOOLEAN, VALID BOOLEAN, PENDING BOOLEAN, MESSAGESKEY VARCHAR(64),
    PRIMARY KEY (MerchantNumber, AccountNumber, BrandId));
CREATE TABLE IF NOT EXISTS OFFLINECARDBATCH (
    MerchantNumber VARCHAR(64) NOT NULL, BatchNumber VARCHAR(64) NOT NULL,
    FIBatchId VARCHAR(32), Currency VARCHAR(3),
    PRIMARY KEY (MerchantNumber, BatchNumber));
CREATE TABLE IF NOT EXISTS OFFLINECARDORDER (
    MerchantNumber VARCHAR(64) NOT NULL, OrderNumber VARCHAR(64) NOT NULL, AccountNumber VARCHAR(64),
    AmountApproved INTEGER, Pan VARCHAR(19), Expiry VARCHAR(6), Brand VARCHAR(40),
    StreetAddress VARCHAR(128), City VARCHAR(50), StateProvince VARCHAR(50), Country VARCHAR(50),
    PostalCode VARCHAR(14), CardHolder VARCHAR(64),
    PRIMARY KEY (MerchantNumber, OrderNumber));
CREATE TABLE IF NOT EXISTS OFFLINECARDPAYMENT (
    MerchantNumber VARCHAR(64) NOT NULL, OrderNumber VARCHAR(64) NOT NULL, PaymentNumber VARCHAR(64) NOT NULL,
    AuthCode VARCHAR(64), DeclineReason VARCHAR(254), AVSCode VARCHAR(3),
    PRIMARY KEY (MerchantNumber, OrderNumber, PaymentNumber));
CREATE TABLE IF NOT EXISTS OFFLINECARDCREDIT (
    MerchantNumber VARCHAR(64) NOT NULL, OrderNumber VARCHAR(64) NOT NULL, CreditNumber VARCHAR(64) NOT NULL,
    AuthCode VARCHAR(64), DeclineReason VARCHAR(254),
    PRIMARY KEY (MerchantNumber, OrderNumber, CreditNumber));
CREATE VIEW IF NOT EXISTS OfflcOrderView (OrderNumber, MerchantName, AccountNumber, Brand, ORDERSTATE) AS
    SELECT c.OrderNumber, o.MerchantName, c.AccountNumber, c.Brand, o.ORDERSTATE
    FROM OFFLINECARDORDER c JOIN ETORDER o ON o.MerchantName = c.MerchantNumber AND o.OrderNumber = c.OrderNumber;
