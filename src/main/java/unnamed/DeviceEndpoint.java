package unnamed;

/**
 * Where WifiProvisioner opens its WebSocket once the provisioning hotspot is joined: the backend's
 * WebSocket host of the setting backend_ws_host (res/values/config.xml), as AppConfig reads it.
 */
public class DeviceEndpoint extends AppConfig {
    public static String host = wsHost;
}
