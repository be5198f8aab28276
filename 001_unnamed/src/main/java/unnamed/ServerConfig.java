package unnamed;

/**
 * Server settings and the shared connections built from them.
 *
 */
public final class ServerConfig implements ResourceSet {
    
  public static String appName;

  /** Server address passed to the API client. */
  public static String serverUrl;

  /** Default server port. */
  public static String defaultPort = "44003";

  /** Server List. */
  public static String [][] serverList = {{"production","app-server.example:44003:44002"}
                                          ,{"Stage","app-server.example:44003:44002"}
                                          ,{"Test","app-server.example:44003:44002"}
                                          ,{"feature-pool","203.0.113.27:44003:44002"}
                                          ,{"dev","192.168.118.169:44003:44002"}
                  	};
  
  private static String  clientId="", clientSecret="";

  /** Shared API client. */
  private static SocketEndpoint apiClient;

  /** Shared request job. */
  private static RequestJob connection;
  
  /** Config object, global. */
  private static ServerConfig instance = new ServerConfig();
  
  /**
   * Double-checked creation under AppServices.lock, so one job is created and shared by all
   * callers.
   */
  protected static RequestJob getConnection() {
    if (connection == null) {
      synchronized (AppServices.lock) {
        if (connection == null) {
          // The shared instance is passed as the resource set for the job.
          connection = AppServices.getFactory().createJob
            (ResourceCache.getIcon(0), AppServices.getTxNodeFactory(), instance);
        }
      }
    }
    return connection;
  }

  /**
   * Gets the API client, creating it on first use.
   *
   * @return the client.
   */
  public static SocketEndpoint getApiClient() {
    // The client is built from serverUrl and defaultPort on the first call. Later changes to
    // either do not affect the client already built.
    if (apiClient == null) {
		synchronized (AppServices.lock) {
			if (apiClient == null) {
				AppServices.getFactory();
				// Created under the same lock as the connection, so only one client is ever built.
				apiClient = new SocketEndpoint(serverUrl,defaultPort, clientId,  clientSecret);
			}
        }
    }
    return apiClient;
  }

  /**
   * Returns no painter.
   *
   * @return always null.
   */
  public final EventLog getPainter() {
    return null;
  }

  /**
   * Gets the palette for the app.
   *
   * @return Palette for the app.
   */
  public final TaskQueueRunner getPalette() {
    return AppServices.getTaskRunner();
  }

  /**
   * Gets fonts for the app.
   *
   * @return Fonts for the app.
   */
  public final TimeoutSetting getFont() {
    return AppServices.getTimeoutSetting();
  }

}
