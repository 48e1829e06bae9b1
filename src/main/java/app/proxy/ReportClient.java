/*
 * Sends error reports as HTTP GET requests from one background thread. report appends a
 * ReportTask, which builds its whole URL from a RoomStatus when it is constructed. The thread
 * takes tasks from the head of taskQueue and runs them one at a time. A failed send sleeps 8000 ms
 * and puts the same task back at the head, so it is retried before newer reports. init must run
 * before reports are sent, and dispose ends the loop by pushing StopTask to the head.
 */
package app.proxy;

import com.baijiayun.ThreadUtils;
import com.baijiayun.utils.LogUtil;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import com.prisavan.utils.NetworkUtils;

public class ReportClient {

  /**
   * Static, so every instance shares the last host passed to init; a ReportTask reads it when
   * built, not when sent.
   */
  private static String endpoint;
  private static int retryDelayMs = 8000;

  private ReportThread reportThread;
  private BlockingDeque<Task> taskQueue = new LinkedBlockingDeque<>();

  /**
   * A second call while the thread exists only changes endpoint. waitForReady blocks the caller
   * until run has started.
   */
  public void init(String host) {
    endpoint = host;

    if (reportThread == null) {
      reportThread = new ReportThread();
      reportThread.start();
      reportThread.waitForReady();
    }
    LogUtil.i("BRTCSDKErrReport", "BRTCReport init");
  }

  public void dispose() {
    // Put at the head so the loop exits before any queued reports are sent; those reports stay in
    // taskQueue.
    taskQueue.addFirst(new StopTask());
    if (reportThread != null) {
      // The loop also stops at its next check of ready; the StopTask is what wakes a thread
      // blocked in take.
      reportThread.markNotReady();
      reportThread = null;
    }
    LogUtil.i("BRTCSDKErrReport", "BRTCReport dispose");
  }

  public synchronized void report(RoomStatus status) {
    if (taskQueue != null) {
      taskQueue.addLast(new ReportTask(status));
    }
  }

  private class ReportTask implements Task {

    private String url;

    public ReportTask(RoomStatus status) {

      // A null status leaves url null, so execute calls onError and sends nothing.
      if (status == null) {
        return;
      }

      buildUrl(status);
    }

    private void buildUrl(RoomStatus status) {

      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("err_msg", status.errorMessage == null ? "" : status.errorMessage);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      // ext carries a JSON object with err_msg, which is an empty string when errorMessage is
      // null.
      this.url = endpoint
          + "?appid=" + status.appId
          + "&rid=" + status.roomId
          + "&uid=" + status.userId
          + "&rtc_type=" + status.rtcType
          + "&sig=" + status.signature
          + "&sdk_ver=1.3.15"
          + "&os=Android"
          + "&os_ver=" + android.os.Build.VERSION.RELEASE
          + "&err_code=" + status.errorCode
          + "&network_type=" + NetworkUtils.getNetworkType()
          + "&carrier_name=" + NetworkUtils.getCarrierName()
          + "&device=" + android.os.Build.MANUFACTURER + android.os.Build.MODEL
          + "&ext=" + jsonObject.toString();

      // The signature is masked in the log output.
      LogUtil.i("BRTCSDKErrReport", url.replace("&sig=" + status.signature, "&sig=***"));
    }

    @Override
    public boolean execute(TaskCallback callback) {
      if (this.url == null || this.url.isEmpty()) {
        callback.onError();
        return false;
      }

      Call call;
      try {
        // Request.Builder.url throws IllegalArgumentException for a URL it cannot parse, which
        // ends the task without a retry.
        call = new OkHttpClient().newCall(new Request.Builder().url(url).get().build());
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
        callback.onError();
        return false;
      }
      // Runs synchronously on the report thread. A status outside 200 to 299 or any exception
      // leads to a retry. onFinished runs in finally, after any retry sleep, and true is returned
      // whether or not the send worked.
      try (Response response = call.execute()) {
        if (!response.isSuccessful()) {
          addToQueueAfterFailed();
        }
      } catch (Exception e) {
        addToQueueAfterFailed();
        e.printStackTrace();
      } finally {
        callback.onFinished();
      }

      return true;
    }

    private void addToQueueAfterFailed() {
      LogUtil.w("BRTCSDKErrReport", "Failed to send error report, try after " + retryDelayMs + " ms");

      try {
        // The delay blocks the report thread, so no other task runs during these 8000 ms, and a
        // task can come back any number of times.
        Thread.sleep(retryDelayMs);
      } catch (InterruptedException e) {
        LogUtil.e("BRTCSDKErrReport", "addToQueueAfterFailed catch InterruptedException: " + e.getMessage());
        e.printStackTrace();
        Thread.currentThread().interrupt();
      }

      taskQueue.addFirst(this);
    }

    @Override
    public String getTaskName() {
      return "ReportTask";
    }
  }

  private interface TaskCallback {

    void onError();

    void onFinished();
  }

  private interface Task {
    boolean execute(TaskCallback callback);

    String getTaskName();
  }

  private class StopTask implements Task {

    @Override
    public boolean execute(TaskCallback callback) {
      return false;
    }

    @Override
    public String getTaskName() {
      return "StopTask";
    }
  }

  private class ReportThread extends Thread {
    private boolean ready;

    public final void markNotReady() {
      ready = false;
    }

    public final void waitForReady() {
      while (!ready) {
        try {
          Thread.sleep(20);
        } catch (InterruptedException e) {
          LogUtil.e("BRTCSDKErrReport", "ReportThread waitForReady catch InterruptedException: " + e.getMessage());
          e.printStackTrace();
          Thread.currentThread().interrupt();
        }
        LogUtil.i("BRTCSDKErrReport", "wait for " + ReportClient.class.getSimpleName());
      }
    }

    @Override
    public void run() {
      super.run();

      ready = true;

      do {
        if (isInterrupted()) {
          break;
        }
        else if (!ready) {
          break;
        }
        else {
          try {
            Task filereporttask = taskQueue.take();
            if (filereporttask ==null) {
              continue;
            }
            else if (filereporttask.getTaskName().compareToIgnoreCase("StopTask") == 0) {
              // A StopTask, recognised by its name rather than its type, ends the loop and leaves
              // the tasks behind it in the queue.
              LogUtil.i("BRTCSDKErrReport", "Receive stop task, quit thread loop");
              break;
            }

            // execute runs on this same thread and calls onError or onFinished before each of its
            // returns, so the latch is already zero and the 20000 ms wait returns at once.
            CountDownLatch latch = new CountDownLatch(1);
            filereporttask.execute(new TaskCallback() {
              @Override
              public void onError() {
                latch.countDown();
              }

              @Override
              public void onFinished() {
                latch.countDown();
              }
            });
            ThreadUtils.awaitUninterruptibly(latch, 20000);
          } catch (InterruptedException e) {
            LogUtil.e("BRTCSDKErrReport", "ReportThread catch InterruptedException: " + e.getMessage());
            e.printStackTrace();
            // Restoring the flag makes the isInterrupted check end the loop on the next pass.
            Thread.currentThread().interrupt();
          }
        }
      } while (true);

      LogUtil.i("BRTCSDKErrReport", "BRTCReport thread finished");
    }
  }
}
