/*
 * Tracks connectivity changes and estimates download speed. The constructor registers for
 * connectivity broadcasts only when both context and listener are given. onReceive then reports
 * the active network type to that listener, or -1 when none is available. getSpeedText is polled
 * separately and compares the received-byte counter with a sample kept in static fields, so all
 * instances share one baseline.
 */
package com.prisavan.exoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

import com.prisavan.utils.NetworkUtils;

import java.text.DecimalFormat;

public class NetworkSpeedReceiver extends BroadcastReceiver {
    private Context context;
    /**
     * Static, so a sample taken by any instance becomes the next baseline for all of them; it
     * starts at zero.
     */
    private static long lastSampleTime;  //上一次采样时间
    private static long lastRxKb; //上一次采样时的总接收量(KB)
    //网络监听
    private NetworkListener listener;
    /**
     * With a null argument nothing is registered and context stays null, so getSpeedText returns
     * the placeholder and unregister does nothing.
     */
    public NetworkSpeedReceiver(Context context, NetworkListener listener) {
        if (context != null && listener!=null ){
            this.context = context;
            this.context.registerReceiver(this,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            this.listener = listener;
        }
    }
    public String getSpeedText(){
        String networkSpeed = "加载中...";
        if(context != null) {
            // Received total in KB, or 0 when the per-uid counter reports UNSUPPORTED.
            long nowTotalRxBytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB
            long nowTimeStamp = System.currentTimeMillis();
            // 循环取样间隔
            long sampleTime = nowTimeStamp - lastSampleTime;
            // If the clock has not advanced, the baseline is kept and the placeholder is returned.
            if (sampleTime > 0) {
                // KB per second: 2048 KB over 1000 ms gives 2048, shown as "2.0 MB/s"; 500 KB over
                // 1000 ms shows "500 KB/s".
                long speed = (nowTotalRxBytes - lastRxKb) * 1000 / sampleTime;//毫秒转换
                lastSampleTime = nowTimeStamp;
                lastRxKb = nowTotalRxBytes;
                if (speed > 1024) {
                    DecimalFormat decimalFormat = new DecimalFormat("######0.0");
                    String temp = decimalFormat.format(new Double(speed) / 1024);
                    networkSpeed = temp + " MB/s";
                } else {
                    networkSpeed = String.valueOf(speed) + " KB/s"; //显示的单位转为kb
                }
            }
        }
        return networkSpeed;
    }
    public  interface  NetworkListener{
        void onNetworkChanged(int currentNetType);
    }
    //注销
    public void unregister(){
        try {
            if(context!=null){
                // Throws if not registered, for example on a second call; the catch only prints
                // it.
                context.unregisterReceiver(this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(this.context);
            if (networkInfo != null && networkInfo.isAvailable()) {
                listener.onNetworkChanged(networkInfo.getType());

            } else {
                listener.onNetworkChanged(-1);
            }
        }
    }
}
