/*
 * Forwards RTC engine callbacks to a wrapped listener by posting each one as a runnable on a
 * Handler, so the listener runs on that handler's looper thread instead of the calling thread.
 * Every method follows one pattern: check the handler, post a lambda that logs the event, then
 * call the same method on the listener if it is set. Runnables posted to one Handler run in
 * posting order, so callbacks keep their order.
 */
package app.proxy;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.baijiayun.utils.LogUtil;

import brtc.api.RtcEventListener;
import stats.RtcStatistics;

/**
 * Re-posts every event onto the given handler's thread before passing it to the wrapped listener.
 */
public class MainThreadEventProxy implements RtcEventListener {

    /**
     * Tag shared by every log line below, for both LogUtil and android.util.Log output.
     */
    private static String TAG = "MainThreadProxyEventHan";
    private Handler handler;
    private RtcEventListener listener;

    /**
     * Either argument may be null: a null handler drops every event, and a null listener lets
     * events be logged but not delivered.
     */
    public MainThreadEventProxy(Handler handler,RtcEventListener listener) {
           this.handler = handler;
          this.listener = listener;
    }

    @Override
    public void onError(int errorCode, String message, Bundle extras) {
         // Without a handler the event is discarded outright, with no log and no delivery.
         if(handler!=null){
             handler.post(()->{
                 LogUtil.e(TAG,"onError: errorCode-"+errorCode);
                 // The listener is checked when the runnable runs on the handler thread, not when
                 // the event is posted.
                 if(listener!=null){
                      listener.onError(errorCode,message,extras);
                 }
             });
         }
    }

    @Override
    public void onFirstVideoFrame(String uid, int videoType, int width, int height) {
        if(handler!=null){
            handler.post(()->{
                // Only uid and frame size are logged; videoType is passed through without being
                // logged.
                LogUtil.i(TAG,"onFirstVideoFrame: uid-"+uid+", "+width+"x"+height);
                if(listener!=null){
                    listener.onFirstVideoFrame(uid,videoType,width,height);
                }
            });
        }
    }

    @Override
    public void onScreenCapturePaused() {
        if(handler!=null){
            handler.post(()->{
                LogUtil.i(TAG,"onScreenCapturePaused");
                if(listener!=null){
                    listener.onScreenCapturePaused();
                }
            });
        }
    }

    @Override
    public void onScreenCaptureResumed() {
        if(handler!=null){
            handler.post(()->{
                LogUtil.i(TAG,"onScreenCaptureResumed");
                if(listener!=null){
                listener.onScreenCaptureResumed();}
            });
        }
    }

    @Override
    public void onScreenCaptureStarted() {
         if(handler!=null){
             handler.post(()->{
                 LogUtil.i(TAG,"onScreenCaptureStarted");
                 if(listener!=null){
                     listener.onScreenCaptureStarted();
                 }
             });
         }
    }

    @Override
    public void onStatistics(RtcStatistics rtcStatistics) {
        if(handler!=null){
            handler.post(()->{
                // Statistics are logged at verbose level through android.util.Log using their
                // toString form, unlike the other events, which go through LogUtil.
                Log.v(TAG, rtcStatistics.toString());
                if(listener!=null){
                    listener.onStatistics(rtcStatistics);
                }
                 });
        }
    }
}
