/*
 * Turns this process's CPU time into a percentage of the wall time between two collect() calls;
 * the first call only records a baseline.
 */
package monitor;

import android.os.Process;
import android.os.SystemClock;

/**
 * Samples this process's CPU time; collect() runs every 2 s from the engine's timer.
 */
public class DeviceInfoCollector {
    private static long lastCpuMs;
    private static long lastWallMs;
    private static volatile int cpuUsage;

    public static synchronized void collect() {
        long cpu = Process.getElapsedCpuTime();
        long wall = SystemClock.elapsedRealtime();
        // Skips the first sample, which has no baseline, and a zero interval, which would divide
        // by zero; for example, 300 ms of CPU over 2000 ms of wall time gives 15.
        if (lastWallMs != 0 && wall > lastWallMs) {
            // Capped at 100 because CPU time summed over several threads can exceed wall time.
            cpuUsage = (int) Math.min(100, (cpu - lastCpuMs) * 100 / (wall - lastWallMs));
        }
        lastCpuMs = cpu;
        lastWallMs = wall;
    }

    public static int getCpuUsage() {
        return cpuUsage;
    }
}
