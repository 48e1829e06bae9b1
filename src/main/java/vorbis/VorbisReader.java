/*
 * Reads a Vorbis audio stream packet by packet as a StreamReader. The first three packets are the
 * identification, comment and setup headers. readSetupHeaders stores one per call in fields and
 * returns a VorbisSetup only on the third, after which parseHeaders builds the audio Format. Each
 * later audio packet gets its sample count from its own block size and the previous packet's, and
 * that count is appended to the packet as four bytes. reset clears the header state only when
 * asked to.
 */
package vorbis;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.VorbisUtil;
import com.google.android.exoplayer2.extractor.VorbisUtil.CommentHeader;
import com.google.android.exoplayer2.extractor.VorbisUtil.Mode;
import com.google.android.exoplayer2.extractor.VorbisUtil.VorbisIdHeader;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

final class VorbisReader extends StreamReader {

  /**
   * Null until all three headers are read; parseHeaders treats non-null as headers finished.
   */
  private VorbisSetup setup;

  private int previousBlockSize;

  private boolean hasPreviousPacket;

  private VorbisIdHeader identificationHeader;

  /**
   * @return non-null VorbisSetup if the setup headers have already been read; otherwise null.
   */
  VorbisSetup readSetupHeaders(ParsableByteArray scratch) throws IOException {

    VorbisIdHeader localIdentificationHeader = identificationHeader;
    if (localIdentificationHeader == null) {
      identificationHeader = VorbisUtil.readVorbisIdentificationHeader(scratch);
      return null;
    }
    CommentHeader commentHeader = setupHeader;
    if (commentHeader == null) {
      setupHeader = VorbisUtil.readVorbisCommentHeader(scratch);
      return null;
    }

    // The raw setup packet is copied before readVorbisModes reads from scratch, because those
    // bytes become the second codec initialisation entry.
    byte[] setupHeaderData = new byte[scratch.limit()];
    System.arraycopy(scratch.getData(), 0, setupHeaderData, 0, scratch.limit());

    Mode[] modes = VorbisUtil.readVorbisModes(scratch, localIdentificationHeader.channels);
    // Bits needed to index a mode: 2 modes give iLog(1) = 1, and 4 modes give iLog(3) = 2.
    int iLogModes = VorbisUtil.iLog(modes.length - 1);
    return new VorbisSetup(localIdentificationHeader, commentHeader, setupHeaderData, modes, iLogModes);
  }

  @Override
  protected void reset(boolean headerData) {
    super.reset(headerData);
    // With headerData false the parsed headers are kept, and only the block-size history restarts.
    if (headerData) {
      setup = null;
      identificationHeader = null;
      setupHeader = null;
    }
    previousBlockSize = 0;
    hasPreviousPacket = false;
  }

  @Override
  protected void onSeekPosition(long targetGranule) {
    super.onSeekPosition(targetGranule);
    // A seek to granule 0 starts fresh, so the first packet after it adds no samples. Any other
    // target assumes a previous block sized from identificationHeader.blockSize0.
    hasPreviousPacket = targetGranule != 0;
    previousBlockSize =
        identificationHeader != null ? identificationHeader.blockSize0 : 0;
  }

  @Override
  protected long getPacketGranules(ParsableByteArray packet) {
    // An audio packet that arrives before setup is built makes the checkStateNotNull call below
    // throw.
    byte[] data = packet.getData();
    // Bit 0 set marks a header packet, which adds no samples, so -1 is returned.
    if ((data[0] & 0x01) == 1) {
      return -1;
    }

    // The block size of this packet determines how many samples it adds.
    int packetBlockSize = getPacketBlockSize(packet.getData()[0], Assertions.checkStateNotNull(setup));

    // Each packet after the first adds a quarter of the sum of the two block sizes; sizes 256 then
    // 2048 give (2048 + 256) / 4 = 576 samples, and the first packet gives 0.
    int samplesInPacket =
        hasPreviousPacket ? (packetBlockSize + previousBlockSize) / 4 : 0;
    writeGranulePosition(packet, samplesInPacket);
    hasPreviousPacket = true;
    previousBlockSize = packetBlockSize;
    return samplesInPacket;
  }

  private CommentHeader setupHeader;

  @Override
  protected boolean parseHeaders(
      ParsableByteArray packet, long position, SetupData setupData)
      throws IOException {
    // Returns false only once setup exists, meaning no more header packets are expected; true asks
    // for the next packet.
    if (setup != null) {
      // We've already read the setup headers meaning there is nothing left to do.
      Assertions.checkNotNull(setupData.format);
      return false;
    }

    setup = readSetupHeaders(packet);
    if (setup == null) {
      return true;
    }

    VorbisIdHeader vorbisIdHeader = setup.idHeader;
    ArrayList<byte[]> codecInitialisationData = new ArrayList<>();
    codecInitialisationData.add(vorbisIdHeader.data);
    codecInitialisationData.add(setup.setupHeaderData);

    Format.Builder formatBuilder = new Format.Builder();
    formatBuilder.setSampleMimeType("audio/vorbis");
    // The nominal bitrate becomes the average and the maximum becomes the peak.
    formatBuilder.setAverageBitrate(vorbisIdHeader.bitrateNominal);
    formatBuilder.setPeakBitrate(vorbisIdHeader.bitrateMaximum);
    formatBuilder.setChannelCount(vorbisIdHeader.channels);
    formatBuilder.setSampleRate(vorbisIdHeader.sampleRate);
    formatBuilder.setInitializationData(codecInitialisationData);
    setupData.format = formatBuilder.build();
    return true;
  }

  /**
   * Writes the low 32 bits of granule, least significant byte first, into the four bytes ending at
   * packet.limit() after it grows by 4. The array is copied larger when capacity is short. For
   * example, 258 gives 2, 1, 0, 0.
   */
  static void writeGranulePosition(ParsableByteArray packet, long granule) {
    // Both branches leave the limit 4 bytes further on; data is fetched afterwards because reset
    // installs a new array.
    if (packet.capacity() < packet.limit() + 4) {
      packet.reset(Arrays.copyOf(packet.getData(), packet.limit() + 4));
    } else {
      packet.setLimit(packet.limit() + 4);
    }
    byte[] data = packet.getData();
    data[packet.limit() - 4] = (byte) (granule & 0xFF);
    data[packet.limit() - 3] = (byte) ((granule >>> 8) & 0xFF);
    data[packet.limit() - 2] = (byte) ((granule >>> 16) & 0xFF);
    data[packet.limit() - 1] = (byte) ((granule >>> 24) & 0xFF);
  }

  private static int getPacketBlockSize(byte packetByte, VorbisSetup vorbisSetup) {
    // The mode number starts at bit 1, just after the packet type bit, and is modeBits wide; with
    // modeBits = 1, a byte of 0x02 gives mode 1.
    int blockNumber = readBits(packetByte, vorbisSetup.modeBits, 1);
    if (!vorbisSetup.modes[blockNumber].blockFlag) {
      return vorbisSetup.idHeader.blockSize0;
    } else {
      return vorbisSetup.idHeader.blockSize1;
    }
  }

  static int readBits(byte value, int length, int start) {
    // Shifts right by start and keeps the low length bits: value 0x06, length 2 and start 1 give 3
    // & 3 = 3.
    return (value >> start) & (255 >>> (8 - length));
  }

  public static boolean isVorbisHeader(ParsableByteArray headerBlock) {
    try {
      // Checks the capture pattern for header type 1 with quiet set; a mismatch or a
      // ParserException both give false.
      return VorbisUtil.verifyVorbisHeaderCapturePattern(1, headerBlock, true);
    } catch (ParserException e) {
      return false;
    }
  }

  /**
   * Stores the read state of the current Vorbis stream being read.
   */
  static final class VorbisSetup {

    public final VorbisIdHeader idHeader;

    public final byte[] setupHeaderData;

    public final Mode[] modes;

    /**
     * Width in bits of the mode number in an audio packet's first byte.
     */
    public final int modeBits;

    public VorbisSetup(
        VorbisIdHeader idHeader,
        CommentHeader setupHeader,
        byte[] setupHeaderData,
        Mode[] modes,
        int iLogModes) {
      this.idHeader = idHeader;
      this.setupHeaderData = setupHeaderData;
      this.modes = modes;
      modeBits = iLogModes;
    }
  }
}
