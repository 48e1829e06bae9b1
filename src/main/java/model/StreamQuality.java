/*
 * One quality sample of a stream: send and receive quality scores, delay, packet loss and audio
 * and video bitrates, each set on its own. Delay, loss rate and video bitrate have setters only,
 * so they cannot be read back through this class.
 */
package model;

/** Network quality and bitrates of a published or played stream. */
public class StreamQuality {
    private int txQuality;
    private int rxQuality;
    private int delay;
    private int packetLossRate;
    private double audioBitrate;
    private double videoBitrate;

    public int getTxQuality() {
        return txQuality;
    }

    public void setTxQuality(int txQuality) {
        this.txQuality = txQuality;
    }

    public int getRxQuality() {
        return rxQuality;
    }

    public void setRxQuality(int rxQuality) {
        this.rxQuality = rxQuality;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setPacketLossRate(int packetLossRate) {
        this.packetLossRate = packetLossRate;
    }

    public double getAudioBitrate() {
        return audioBitrate;
    }

    public void setAudioBitrate(double audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setVideoBitrate(double videoBitrate) {
        this.videoBitrate = videoBitrate;
    }
}
