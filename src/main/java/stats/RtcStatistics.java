/*
 * Plain container for one engine statistics report: round trip, up and down loss, byte counts, CPU
 * usage and lists of local and remote per-stream entries, all public and filled in by the
 * producer.
 */
package stats;

import java.util.ArrayList;

/**
 * Engine statistics reported to the app: round trip, loss, bytes, CPU and per-stream entries.
 */
public class RtcStatistics {
    public int rtt;
    public int upLoss;
    public int downLoss;
    public long sendBytes;
    public long receiveBytes;
    public int cpuUsage;
    public ArrayList<Object> localStatistics = new ArrayList<>();
    public ArrayList<Object> remoteStatistics = new ArrayList<>();

    @Override
    public String toString() {
        // Prints only the sizes of the two lists, not their entries, so reports with many streams
        // stay one short line.
        return "RtcStatistics{rtt=" + rtt + ", upLoss=" + upLoss + ", downLoss=" + downLoss + ", sendBytes=" + sendBytes
                + ", receiveBytes=" + receiveBytes + ", cpuUsage=" + cpuUsage + ", local=" + localStatistics.size()
                + ", remote=" + remoteStatistics.size() + "}";
    }
}
