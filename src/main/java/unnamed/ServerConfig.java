package unnamed;

/**
 * AppContext's name for AppConfig: the same static addresses (ServerConfig.baseUrl is AppConfig.baseUrl).
 */
public class ServerConfig extends AppConfig {
}
