/*
 * Converts an IMA ADPCM file into a 16-bit mono 8 kHz WAV file. imaADPCM2PCM first calls
 * writePCMHeader, which writes the 46-byte header and stores the IMA payload size and PCM size in
 * static fields. It then reads that payload, found after a 60-byte prefix, into memory and wraps
 * it in an ImaAdpcm2Pcm stream. It appends the decoded bytes behind the header. The stream decodes
 * on a background thread that writes into a pipe, while reads drain the pipe and count down a byte
 * total fixed at construction. writePCMHeader must run before the payload is read, because
 * getImaDataSize is only set there.
 */
package com.obmemex.mobile.hktsmartline.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteOrder;
import java.util.Objects;

public class ImaAdpcm2Pcm extends FilterInputStream {

    private ByteOrder byteOrder;
    /**
     * Byte count estimated once in the constructor and lowered by one per read() call; it is not
     * the number of bytes currently waiting in the pipe.
     */
    private int available;

    public ImaAdpcm2Pcm(InputStream in, int samplesPerBlock, int channels, int blockSize, ByteOrder byteOrder) throws IOException {
        // The filtered stream is the read end of a pipe, so reads see only what the decoder thread
        // has written.
        super(new PipedInputStream());
        this.byteOrder = byteOrder;
        ImaAdpcm imaAdpcm = new ImaAdpcm();
        InputStream is = new BufferedInputStream(in);
        byte[] blockBytes = new byte[blockSize];
        int[] samples = new int[channels * samplesPerBlock];
        // Example with blockSize 256, samplesPerBlock 505, mono and 600 bytes available: two whole
        // blocks give 1010 samples. The 88 leftover bytes lose a 4-byte header, giving 1 + 21*8 =
        // 169 more, so 1179 samples and available = 2358 bytes.
        int availableSamples = imaAdpcm.getSamplesIn(is.available(), channels, blockSize, samplesPerBlock);
        this.available = (availableSamples * channels) * 2;
        final PipedOutputStream pos = new PipedOutputStream((PipedInputStream)this.in);
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                DataOutputStream dos = null;
                try {
                    dos = new DataOutputStream(pos);
                    int offset = 0;
                    // offset grows by sampleCount per block and stops the thread once the
                    // estimated sample total is reached.
                    while (offset < (availableSamples * channels)) {
                        int bytesRead = 0;
                        // Fills one block from whatever the source still has, so the last block
                        // may be short.
                        while (bytesRead < blockBytes.length && is.available() > 0) {
                            bytesRead += is.read(blockBytes, bytesRead, blockBytes.length - bytesRead);
                        }
                        // A short block is measured on its own bytes, e.g. 88 bytes mono yields
                        // 169 samples; a full block always yields samplesPerBlock.
                        int sampleCount = bytesRead < blockBytes.length ? imaAdpcm.getSamplesIn(0, channels, bytesRead, 0) : samplesPerBlock;
                        // blockBytes is reused, so past bytesRead it still holds the previous
                        // block, but only sampleCount samples are decoded.
                        imaAdpcm.decodeBlock(channels, blockBytes, samples, sampleCount);
                        offset += sampleCount;
                        for (int i = 0; i < sampleCount; i++) {
                            if (ByteOrder.BIG_ENDIAN.equals(ImaAdpcm2Pcm.this.byteOrder)) {
                                dos.writeShort(samples[i]);
                            } else {
                                // Little endian output writes the low byte first, then the high
                                // byte.
                                dos.write(samples[i] & 0xFF);
                                dos.write((samples[i] & 0xFF00) >> 8);
                            }
                        }
                    }
                } catch (IOException e) {
                    // decoding stops; the pipe is closed below
                } finally {
                    try {
                        // Closing the pipe's write end lets the reader get -1 once the buffered
                        // bytes are consumed.
                        dos.flush();
                        dos.close();
                    } catch (IOException e) {
                        // ignored
                    }
                }
            }
        });
        // PipedOutputStream blocks when the pipe buffer is full, so the thread advances only as
        // the caller reads.
        th.start();
    }

    @Override
    public int available() throws IOException {
        // Callers such as imaADPCM2PCM loop until this countdown reaches zero.
        return available;
    }

    @Override
    public int read() throws IOException {
        available--;
        return in.read();
    }

    @Override
    public int read(byte[] buf, int pos, int len) throws IOException {
        Objects.requireNonNull(buf, "byte[]");
        // The pos + len < 0 test catches int overflow of the sum.
        if (pos < 0 || pos > buf.length || len < 0 || pos + len > buf.length || pos + len < 0) {
            throw new IndexOutOfBoundsException(("off: " + pos + ", len: " + len));
        }
        if (len == 0) {
            return 0;
        }
        // The first byte is read on its own so that -1 is returned only when nothing was read. A
        // later -1 ends the loop with the count so far.
        int c = read();
        if (c == -1) {
            return -1;
        }
        buf[pos] = (byte) c;

        int i = 1;
        try {
            for (; i < len && ((c = read()) != -1); i++) {
                if (buf != null) {
                    buf[pos + i] = (byte) c;
                }
            }
        } catch (IOException ee) {
            // An IOException after the first byte is printed and the bytes already copied are
            // still returned.
            ee.printStackTrace(System.err);
        }

        return i;
    }

    // Data sizes computed by writePCMHeader
    public static int pcmDataSize;
    /**
     * Shared by every caller of the static methods: writePCMHeader sets both, imaADPCM2PCM reads
     * the IMA size back.
     */
    public static int imaDataSize;
    public static void imaADPCM2PCM(String imaFile, String pcmFile) throws Exception {

        if (!Constants.release) Log.d("On-the-go", "Loading imaADPCM2PCM");

        // Create PCM 8kHz file
        File pcmFileHandler = new File(pcmFile);
        File imaFileHandler = new File(imaFile);

        // Write wave header
        writePCMHeader(pcmFileHandler, imaFileHandler);

        // Create input stream (ImaAdpcm File)
        InputStream is = new BufferedInputStream(new FileInputStream(imaFile));
        // Skips the same 60 bytes that writePCMHeader subtracts from the file length.
        is.skip(60);

        // Load imaADPCM files to the byteArray
        byte[] imaAdpcmByteArray  = new byte[getImaDataSize()];
        // read may return fewer bytes than asked, so this repeats until the whole payload is in
        // memory.
        for( int i = 0, j; i < getImaDataSize(); i+= j ) {
            j = is.read(imaAdpcmByteArray, i, getImaDataSize() - i);
            if( j < 0 )
                throw new java.io.EOFException();
        }

        is.close();

        // Convert imaADPCM file to PCM format
        InputStream bais = new ByteArrayInputStream(imaAdpcmByteArray);
        is = new ImaAdpcm2Pcm(bais, 505, 1, 256, ByteOrder.LITTLE_ENDIAN);
        // Opens in append mode so the header written by writePCMHeader stays in front of the
        // samples.
        OutputStream os = new BufferedOutputStream(new FileOutputStream(pcmFile, true));
        int blcokSize = 256;
        byte[] data = new byte[blcokSize];
        while (is.available() > 0) {
            int sizeRead = is.read(data, 0, data.length);
            os.write(data, 0, sizeRead);
        }

        os.close();
    }

    public static void writePCMHeader(File targetFile, File inputFile) throws IOException {

        if (!Constants.release) Log.d("On-the-go", "Loading writePCMHeader");

        FileOutputStream fos = null;
        DataOutputStream dos = null;

        try {
            // Set PCM data size
            int imaSizeInBytes = (int) (inputFile.length() - 60);
            setImaDataSize(imaSizeInBytes);

            // Each full 256-byte block decodes to 505 samples of 2 bytes. A trailing part of r
            // bytes gives 1 + (r-4)*2 samples. Example: 600 bytes give 2*1010 = 2020 plus (88-4)*4
            // + 2 = 338, total 2358, matching the stream's estimate.
            int pcmSize = (imaSizeInBytes / 256 * 505 * 2);

            // If there is one more block..
            if (imaSizeInBytes % 256 >= 4) {
                pcmSize += ((((imaSizeInBytes % 256) - 4) * 4) + 2);
            }
            setPcmDataSize(pcmSize);

            // Create stream
            fos = new FileOutputStream(targetFile);
            dos = new DataOutputStream(fos);

            long longSampleRate = 8000;
            int channels = 1;
            // 16 bits at 8000 Hz mono give 16000 bytes per second.
            long byteRate = 16 * 8000 * channels / 8;

            // The header totals 46 bytes: 12 for RIFF/WAVE, 26 for the 18-byte fmt chunk and 8 for
            // the data chunk header. The RIFF size excludes its first 8 bytes.
            int totalDataLen = pcmSize + 46 - 8;
            int bitsPerSample = 16;

            // WAVE file header
            int fmtLen = 18;       // 4 bytes: size of 'fmt ' chunk
            int fmtType = 1;        // number of channels written to the header
            int compression = 1; // audio format: 1 = PCM

            // WAVE file header
            dos.writeByte('R'); // RIFF/WAVE header
            dos.writeByte('I');
            dos.writeByte('F');
            dos.writeByte('F');
            dos.write(intToByte(totalDataLen));
            dos.writeByte('W');
            dos.writeByte('A');
            dos.writeByte('V');
            dos.writeByte('E');
            dos.writeByte('f'); // 'fmt ' chunk
            dos.writeByte('m');
            dos.writeByte('t');
            dos.writeByte(' ');
            dos.write(intToByte(fmtLen)); // 4 bytes: size of 'fmt ' chunk FMT chunk size
            dos.write(shortToByte((short) compression)); // 2 Audio format: 1=PCM 17=IMA ADPCM
            dos.write(shortToByte((short) fmtType)); // 3 Num of channels
            dos.write(intToByte((int) longSampleRate)); // 4 sample rate
            dos.write(intToByte((int) byteRate)); // 5 byte rate
            dos.write(shortToByte((short) ((channels * bitsPerSample) / 8))); // 6 Block align = Bytes per sample
            dos.write(shortToByte((short) (bitsPerSample))); // 7 Bits per sample = Bits per sample per channel
            // cbSize is why the fmt chunk is 18 bytes rather than 16.
            dos.write(shortToByte((short) 0x00)); // 8 cbSize
            dos.writeByte('d');
            dos.writeByte('a');
            dos.writeByte('t');
            dos.writeByte('a');
            dos.write(intToByte(pcmSize));

        } catch (FileNotFoundException e) {
            // Rethrown after logging so imaADPCM2PCM stops before writing any sample data.
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Close stream
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Assembles a little endian int. (b[2] << 24) >>> 8 puts the third byte in bits 16–23 without
     * sign extension.
     */
    public static int byteArray2Int(byte[] b) {
        return (b[0] & 0xFF) | (b[1] << 8) & 0xFF00 | (b[2] << 24) >>> 8
                | (b[3] << 24);
    }

    /**
     * Emits the lowest byte first, e.g. 8000 (0x1F40) becomes 40 1F 00 00.
     */
    public static byte[] intToByte(int value) {
        byte[] ret = new byte[4];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = new Integer(value & 0xFF).byteValue();
            value = value >> 8;
        }
        return ret;
    }

    /**
     * Same little endian order over two bytes; sign extension of tmp never reaches the kept bytes.
     */
    public static byte[] shortToByte(short value) {
        int tmp = value;
        byte[] ret = new byte[2];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = new Integer(tmp & 0xFF).byteValue();
            tmp = tmp >> 8;
        }
        return ret;
    }

    /**
     * Masks both bytes so the sign comes only from the final short cast.
     */
    public static short byteArray2Short(byte[] b) {
        return (short) ((b[0] & 0xFF) | ((b[1] << 8) & 0xFF00));
    }

    public static short readShort(byte[] b) {
        int ch1 = b[0] & 0xFF;
        // The high byte is not masked, so its sign carries into the result, and the negative check
        // below only prints a trace.
        int ch2 = b[1];
        if ((ch1 | ch2) < 0)
            (new EOFException()).printStackTrace();
        return (short) ((ch2 << 8) | (ch1 << 0));
    }

    public static int getPcmDataSize() {
        return pcmDataSize;
    }

    public static void setPcmDataSize(int pcmDataSize) {
        ImaAdpcm2Pcm.pcmDataSize = pcmDataSize;
    }

    public static int getImaDataSize() {
        return imaDataSize;
    }

    public static void setImaDataSize(int imaDataSize) {
        ImaAdpcm2Pcm.imaDataSize = imaDataSize;
    }

}
