/*
 * Runs one startup or shutdown step, chosen by an action code, as a WorkerTask. Action 4 saves
 * recent places and the POI event log, then exits the MIDlet. Action 10 resolves the server
 * address, writes fixed client identity records, loads two locale modules, gives the transaction
 * handler its API client and session, and opens the launcher screen. Every other code does
 * nothing. cancel sets the started flag, which isDone then reports.
 */
package unnamed;

import com.fenvovel.j2me.ypc.app.FenvoVelMidlet;

import javax.microedition.midlet.MIDlet;

public final class StartupTask implements WorkerTask {
   private boolean started = false;
   private int action;
   /**
    * cancel sets the flag while holding this lock and notifies it, which wakes one thread waiting
    * on the lock, if there is one.
    */
   private Object lock = new Object();

   public StartupTask(int action) {
      this.action = action;
   }

   /**
    * Does nothing after cancel. Any Throwable from an action is caught and its stack trace is
    * printed, so a failed startup or exit is reported.
    */
   public final void execute() {
      if (!this.started) {
         try {
            switch(this.action) {
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            default:
               break;
            case 4:
               PlaceStore.getInstance().saveRecents();
               PoiEventLog.getInstance().save();
               FenvoVelMidlet.exit();
               break;
            case 10:
               CurrentLocation.enabled = FrameFactory.getInstance() != null;
               // The server address comes from the first serverList entry, unless the MIDlet's
               // SERVER property overrides it; a value saved in store 15 under key 0 overrides
               // both.
               String server = ServerConfig.serverList[0][1];
               String property;
               if ((property = ((MIDlet) FenvoVelMidlet.instance).getAppProperty("SERVER")) != null) {
                  server = property;
               }

               byte[] stored;
               if ((stored = StoreCache.getStore(15).get(new Integer(0))) != null) {
                  server = new String(stored);
               }

               ServerConfig.appName = server;
               // split "host:port[:rest]"
               int first;
               // When there is no colon, or the colon is at index 0, the whole string becomes
               // serverUrl and defaultPort is left unchanged. For example, "host:8080:x" gives
               // serverUrl "host" and defaultPort "8080", while "host:8080" gives the same two
               // values.
               if ((first = server.indexOf(":")) <= 0) {
                  ServerConfig.serverUrl = server;
               } else {
                  ServerConfig.serverUrl = server.substring(0, first);
                  int second;
                  if ((second = (server = server.substring(first + 1)).indexOf(":")) > 0) {
                     ServerConfig.defaultPort = server.substring(0, second);
                     server.substring(second + 1);
                  } else {
                     ServerConfig.defaultPort = server;
                  }
               }

               RecordCache records = AppServices.getRecordCache();
               // All six records are set first, and flush is called only after that.
               records.setRecord((byte)4, (byte)0, "ExampleCarrier");
               records.setRecord((byte)4, (byte)1, "J2ME");
               records.setRecord((byte)4, (byte)2, "1.0.0");
               records.setRecord((byte)4, (byte)3, "CARRIER_SE_Z750");
               records.setRecord((byte)4, (byte)6, "YPC");
               records.setRecord((byte)0, (byte)5, "US");
               records.flush();
               ModuleRegistry.getModule(ModuleRegistry.locale, 2);
               ModuleRegistry.getModule(ModuleRegistry.locale, 1);
               TransactionHandler.setCache(ServerConfig.getApiClient());
               TransactionHandler.setSession(AppContext.getInstance());
               (new LauncherScreen(new ScreenFactory())).refreshAt(1);
            }
         } catch (Throwable e) {
            e.printStackTrace();
         }

      }
   }

   public final void cancel() {
      synchronized(this.lock) {
         this.started = true;
         this.lock.notify();
      }
   }

   public final boolean isDone() {
      return this.started;
   }
}
