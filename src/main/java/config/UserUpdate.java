package config;

/**
 * A user's changed attributes handed to the native Vloud client (VloudClientImp.nativeUpdateUser).
 */
public class UserUpdate {
}
