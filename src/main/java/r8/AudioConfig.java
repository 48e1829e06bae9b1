package r8;

/**
 * Audio processing and codec settings of the local Vloud stream; the "brtc.audio.config" extra
 * params change them. Every effect starts on except the AEC dump; Opus at 32 kbps.
 */
public class AudioConfig {
    /**
     * Opus is the only codec offered.
     */
    public enum AudioCodec {
        OPUS
    }

    public boolean aec = true;
    public boolean ns = true;
    public boolean agc = true;
    public boolean highpassFilter = true;
    public boolean daaec = true;
    public boolean aecDump;
    /**
     * In kbps, so 32 means 32 000 bit/s.
     */
    public int bitrate = 32;
    public AudioCodec codec = AudioCodec.OPUS;

    @Override
    public String toString() {
        return "AudioConfig{aec=" + aec + ", ns=" + ns + ", agc=" + agc + ", highpassFilter=" + highpassFilter
                + ", daaec=" + daaec + ", aecDump=" + aecDump + ", bitrate=" + bitrate + ", codec=" + codec + "}";
    }
}
