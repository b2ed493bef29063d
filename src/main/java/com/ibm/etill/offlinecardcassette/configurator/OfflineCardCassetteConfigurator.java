package com.ibm.etill.offlinecardcassette.configurator;

import com.ibm.commerce.payments.configurator.GenericCassetteConfigurator;
import com.ibm.commerce.payments.configurator.IDatabase;
import com.ibm.commerce.payments.configurator.MigrationErrorException;
import com.ibm.commerce.payments.configurator.Trace;

/**
 * This is the configurator for OfflineCardCassette.
 * Basically the <CODE>migrate</CODE>method is overridden to move 
 * data from the OFFLINECARDKEY table to the ETKey table.
 */

public class OfflineCardCassetteConfigurator extends GenericCassetteConfigurator{

   /*
     Define the non-default migrate for OfflineCardCassette
   */
   public void migrate(IDatabase database, String currentVersion) 
      throws MigrationErrorException
   {
      Trace.entry("OfflineCardCassette", "migrate", 1);

      try {
         // The generic migration runs first, and the key move runs only while OFFLINECARDKEY is
         // still present. After it has been dropped, a rerun skips the move.
         super.migrate(database, currentVersion);
        
         OfflineCardKey offlineKey = new OfflineCardKey(database.getConnection());
         if (offlineKey.doesOfflineCardKeyExists()) {
            offlineKey.updateKeyTable(); 
         }
      }
      catch (Exception ex) {
         // Every failure, including one from the generic migration, surfaces as a
         // MigrationErrorException. The original exception is only traced.
         Trace.exception(ex, 3);
         throw new MigrationErrorException();
      }
      Trace.exit("OfflineCardCassette", "migrate", 1);
   }

}
