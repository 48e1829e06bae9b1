/*
 * Bundles a weak-network preference with integer flags; they start as the Java defaults, null and
 * 0.
 */
package brtc.api;

public class QosConfig {
    public QosPreference qosPreference;

    public int flags;
}
