package config;

/**
 * Connection settings handed to the native Vloud client (VloudClientImp.nativeSetConnectConfig).
 */
public class ConnectConfig {
}
