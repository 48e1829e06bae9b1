/*
 * Distinguishes anchors from audience members; ConnectParams defaults to the anchor role.
 */
package brtc.api;

public enum UserRole {
    /**
     * 主播
     */
    BRTCRoleAnchor,

    /**
     * 观众
     */
    BRTCRoleAudience
}
