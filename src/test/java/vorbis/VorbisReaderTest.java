/*
 * Builds minimal Vorbis identification, comment and setup header packets bit by bit and feeds them
 * to VorbisReader one at a time. It checks the Format that the headers produce and the running
 * granule totals that later audio packets return. readPacket gives -1 for each header, and
 * getFormat is still null after the comment header. The other tests cover how reset and
 * onSeekPosition restart block tracking, the static helpers that append a granule position and
 * read bits, and which packets isVorbisHeader accepts.
 */
package vorbis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VorbisReaderTest {

    /** Vorbis packs bit fields least significant bit first. */
    private static final class BitWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        /**
         * current holds the bits of the unfinished byte and count says how many of its 8 bits are
         * filled; the byte goes to out when count reaches 8.
         */
        private int current;
        private int count;

        BitWriter bytes(byte... bytes) {
            for (byte b : bytes) {
                // Masking with 0xFF stops a negative byte from sign-extending; since bits go low
                // first, whole bytes come out unchanged when the writer is byte-aligned.
                bits(b & 0xFF, 8);
            }
            return this;
        }

        BitWriter bits(long value, int n) {
            for (int i = 0; i < n; i++) {
                // Bit i of value lands at position count of the current byte; for example, bits(2,
                // 3) on an empty writer leaves current as 0b010.
                current |= (int) ((value >> i) & 1) << count;
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        BitWriter le32(int value) {
            // The mask keeps all 32 bits of a negative int; writing the low bits first gives
            // little-endian byte order.
            return bits(value & 0xFFFFFFFFL, 32);
        }

        byte[] toByteArray() {
            // A partly filled last byte is written with its unused high bits as zero.
            if (count > 0) {
                out.write(current);
                count = 0;
            }
            return out.toByteArray();
        }
    }

    private static BitWriter header(int type) {
        // Each header starts with its packet type byte (1, 3 or 5) and the six ASCII bytes of the
        // word vorbis.
        return new BitWriter().bits(type, 8).bytes("vorbis".getBytes(StandardCharsets.US_ASCII));
    }

    /** Stereo, 44.1 kHz, 128 kbit/s nominal, block sizes 256 and 2048. */
    static byte[] identificationHeader() {
        // Fields in order: version 0, 2 channels, rate 44100, maximum bitrate 0, nominal 128000,
        // minimum 0, block size exponents 8 and 11 (2^8 = 256, 2^11 = 2048), then the framing
        // byte.
        return header(1).le32(0).bits(2, 8).le32(44100).le32(0).le32(128000).le32(0)
                .bits(8, 4).bits(11, 4).bits(1, 8).toByteArray();
    }

    static byte[] commentHeader() {
        // A vendor string of length 4, zero user comments, then the framing byte.
        return header(3).le32(4).bytes("test".getBytes(StandardCharsets.US_ASCII)).le32(0).bits(1, 8).toByteArray();
    }

    /** One code book, one floor 0, one residue, one mapping; mode 0 short blocks, mode 1 long. */
    static byte[] setupHeader() {
        // Counts in the setup header are stored minus one, so 0 here means one book.
        BitWriter w = header(5).bits(0, 8);                            // 1 code book
        // Book fields: the sync pattern from the Vorbis spec, 1 dimension, 2 entries, unordered,
        // not sparse, two 5-bit lengths of 0, and lookup type 0.
        w.bits(0x564342, 24).bits(1, 16).bits(2, 24).bits(0, 1).bits(0, 1).bits(0, 5).bits(0, 5).bits(0, 4);
        w.bits(0, 6).bits(0, 16);                                      // 1 time-domain transform
        // Floor 0 fields in one run: order, rate, bark map size, amplitude bits and offset, then a
        // book count of one (stored minus one) and its book number.
        w.bits(0, 6).bits(0, 16).bits(0, 8 + 16 + 16 + 6 + 8).bits(0, 4).bits(0, 8); // 1 floor, type 0
        // One residue: type, begin, end, partition size and classification count, a class book,
        // then 3 low bits and a flag for its one classification, all zero.
        w.bits(0, 6).bits(0, 16).bits(0, 24).bits(0, 24).bits(0, 24).bits(0, 6).bits(0, 8).bits(0, 3).bits(0, 1);
        // No submaps, no channel coupling, 2 reserved bits, then 24 zero bits for the single
        // submap's time, floor and residue numbers.
        w.bits(0, 6).bits(0, 16).bits(0, 1).bits(0, 1).bits(0, 2).bits(0, 24); // 1 mapping
        w.bits(1, 6);                                                  // 2 modes
        // Each mode has a block flag, window type, transform type and mapping number; mode 0 has
        // flag 0 (short block) and mode 1 has flag 1 (long block).
        w.bits(0, 1).bits(0, 16).bits(0, 16).bits(0, 8);
        w.bits(1, 1).bits(0, 16).bits(0, 16).bits(0, 8);
        return w.bits(1, 1).toByteArray();                              // framing bit
    }

    private static long feed(VorbisReader reader, byte... packet) throws Exception {
        // Wraps the bytes so that readPacket sees exactly one packet.
        return reader.readPacket(new ParsableByteArray(packet), 0);
    }

    @Test
    public void headersGiveTheFormatAndAudioPacketsTheGranules() throws Exception {
        VorbisReader reader = new VorbisReader();
        byte[] id = identificationHeader();
        byte[] setup = setupHeader();
        assertEquals(-1, feed(reader, id));
        assertEquals(-1, feed(reader, commentHeader()));
        assertNull(reader.getFormat());
        assertEquals(-1, feed(reader, setup));

        Format format = reader.getFormat();
        assertEquals("audio/vorbis", format.sampleMimeType);
        assertEquals(2, format.channelCount);
        assertEquals(44100, format.sampleRate);
        assertEquals(128000, format.averageBitrate);
        // The initialization data holds the identification and setup packets byte for byte, in
        // that order.
        assertArrayEquals(id, format.initializationData.get(0));
        assertArrayEquals(setup, format.initializationData.get(1));

        // The first audio packet adds nothing; then a quarter of the two block sizes.
        assertEquals(0, feed(reader, (byte) 0x00));
        // Bit 0 clear marks an audio packet and the next bit picks the mode, so 0x02 is mode 1
        // (2048) and 0x00 mode 0 (256); after a 256 block the running total becomes (256 + 2048) /
        // 4 = 576.
        assertEquals(576, feed(reader, (byte) 0x02));
        // Long then short again adds (2048 + 256) / 4 = 576.
        assertEquals(576 + 576, feed(reader, (byte) 0x00));
        // Two short blocks add (256 + 256) / 4 = 128.
        assertEquals(576 + 576 + 128, feed(reader, (byte) 0x00));
    }

    @Test
    public void resetAndSeekRestartTheBlockSizes() throws Exception {
        VorbisReader reader = new VorbisReader();
        feed(reader, identificationHeader());
        feed(reader, commentHeader());
        feed(reader, setupHeader());
        feed(reader, (byte) 0x02);

        reader.reset(false);
        // After reset(false) the next audio packet counts as the first again, so the long block
        // fed before it is forgotten and the total is 0.
        assertEquals(0, feed(reader, (byte) 0x00));

        reader.onSeekPosition(1000);
        // onSeekPosition sets the total to 1000 but keeps the short block fed just above, so this
        // short packet adds (256 + 256) / 4 = 128.
        assertEquals(1000 + (256 + 256) / 4, feed(reader, (byte) 0x00));
    }

    @Test
    public void granulesAreAppendedToThePacket() {
        ParsableByteArray packet = new ParsableByteArray(new byte[]{7});
        // 258 is 0x102, so the four bytes appended after the 7 are little-endian 2, 1, 0, 0, and
        // the limit grows from 1 to 5.
        VorbisReader.writeGranulePosition(packet, 258);
        assertEquals(5, packet.limit());
        assertArrayEquals(new byte[]{7, 2, 1, 0, 0}, packet.getData());
        // 6 is 0b110; its bits 1 and 2 are 0b11, which is 3.
        assertEquals(3, VorbisReader.readBits((byte) 6, 2, 1));
    }

    @Test
    public void onlyTheIdentificationPacketIsAVorbisHeader() {
        assertTrue(VorbisReader.isVorbisHeader(new ParsableByteArray(identificationHeader())));
        // The comment header has type 3, and the last packet has type 1 but lacks the word vorbis,
        // so neither is expected to pass.
        assertFalse(VorbisReader.isVorbisHeader(new ParsableByteArray(commentHeader())));
        assertFalse(VorbisReader.isVorbisHeader(new ParsableByteArray(new byte[]{1, 'o', 'g', 'g'})));
    }
}
