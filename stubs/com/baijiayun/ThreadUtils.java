// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.ThreadUtils: waits that ignore interrupts.
package com.baijiayun;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {
    public static boolean awaitUninterruptibly(CountDownLatch latch, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        boolean interrupted = false;
        boolean result = false;
        while (true) {
            try {
                result = latch.await(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return result;
    }
}
