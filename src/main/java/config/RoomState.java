package config;

/**
 * Room state handed to the native Vloud client (VloudClientImp.nativeUpdateRoomState).
 */
public class RoomState {
}
