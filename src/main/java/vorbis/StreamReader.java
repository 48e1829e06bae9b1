package vorbis;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.IOException;

/**
 * Base of an Ogg stream reader: hands each packet of a logical stream first to parseHeaders, until
 * it reports a non-header packet, then to getPacketGranules, and keeps the granule position.
 */
abstract class StreamReader {

    static final class SetupData {
        Format format;
    }

    /**
     * Replaced, not cleared, on reset(true), so getFormat returns null until the headers are
     * parsed again.
     */
    private SetupData setupData = new SetupData();
    private boolean readingHeaders = true;
    private long granulePosition;

    /** Returns true while packet was a header; the setup fills setupData.format. */
    protected abstract boolean parseHeaders(ParsableByteArray packet, long position, SetupData setupData)
            throws IOException;

    /** Samples the audio packet adds, or -1 if it adds none. */
    protected abstract long getPacketGranules(ParsableByteArray packet);

    /**
     * Reads one packet that starts at stream position. Returns the granule position after an
     * audio packet, or -1 for a header packet.
     */
    final long readPacket(ParsableByteArray packet, long position) throws IOException {
        if (readingHeaders) {
            // While parseHeaders returns true, the granule position does not move.
            if (parseHeaders(packet, position, setupData)) {
                return -1;
            }
            // The first packet parseHeaders rejects is treated as audio in this same call, so it
            // still counts.
            readingHeaders = false;
        }
        long granules = getPacketGranules(packet);
        // Only positive counts advance. -1 (no samples) and 0 leave the position as it was.
        if (granules > 0) {
            granulePosition += granules;
        }
        // Running total. Example: three packets of 1024 samples return 1024, 2048, 3072.
        return granulePosition;
    }

    /** The format parsed from the headers, or null before they are complete. */
    final Format getFormat() {
        return setupData.format;
    }

    /** headerData true reads the headers again; the granule position restarts at 0. */
    protected void reset(boolean headerData) {
        if (headerData) {
            setupData = new SetupData();
            readingHeaders = true;
        }
        // reset(false) keeps the parsed headers and format and only restarts the count.
        granulePosition = 0;
    }

    /** The next packet follows targetGranule. */
    protected void onSeekPosition(long targetGranule) {
        // Sets the position without reading data; later packets add to targetGranule.
        granulePosition = targetGranule;
    }
}
