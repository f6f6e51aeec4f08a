package com.obmemex.mobile.hktsmartline.util;

/**
 * This class implements decoding and encoding for Interactive Multimedia Association Adaptive Pulse
 * Coding Modulation (ADPCM).
 */
class ImaAdpcm {

    /**
     * Highest step index; stepSizeTable holds 89 entries, 0 to 88.
     */
    private static final int ISSTMAX = 88;

    // The table with Step Sizes
    private static final int stepSizeTable[] = { //
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17,
            19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
            50, 55, 60, 66, 73, 80, 88, 97, 107, 118,
            130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
            337, 371, 408, 449, 494, 544, 598, 658, 724, 796,
            876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
            2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358,
            5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
            15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767 //
    };

    // The table with Index Adjustments
    private static int stateAdjustTable[][] = new int[ISSTMAX + 1][8];

    static {
        // create and initialize decoding array
        int adjust;
        // Precomputes the next step index for every current index and 3-bit magnitude, clamped to
        // 0..88. Encoder and decoder then never leave the table. For example, index 0 with
        // magnitude 0 gives -1, clamped to 0, and index 88 with magnitude 7 gives 96, clamped to
        // 88.
        for (int isst = 0; isst <= ISSTMAX ; isst++) {
            for (int idptmbn = 0; idptmbn < 8; idptmbn++) {
                adjust = adjustState(idptmbn) + isst;
                if (adjust < 0) {
                    adjust = 0;
                } else if (adjust > ISSTMAX) {
                    adjust = ISSTMAX;
                }
                stateAdjustTable[isst][idptmbn] = adjust;
            }
        }
    }

    /**
     * Change of step index per magnitude: 0-3 give -1, and 4, 5, 6, 7 give +2, +4, +6, +8.
     */
    private static int adjustState(int idptmbn) {

        int adjust;

        if (idptmbn < 4) {
            adjust = -1;
        } else {
            adjust = 2 * idptmbn - 6;
        }

        return adjust;
    }

    /**
     * This method decodes a single channel from an interleaved block of data.
     * @param index Indicates the index of channel to decode.
     * @param stride The number of channels interleaved in the block.
     * @param srcBlock The block of interleaved IMA-ADPCM codes.
     * @param dstPCM The output array of decoded PCM data.
     * @param dstPos The position in the output array to place the first decoded sample.
     * @param length The number of samples to decode, including the header sample.
     * @param dstStride The spacing between decoded samples in the output array.
     */
    private void decode(int index, int stride, byte[] srcBlock, //
                        int[] dstPCM, int dstPos, int length, int dstStride) {

        int nibble;

        // Header bytes 0-1 of each 4-byte channel header hold the first sample, little-endian.
        int sample = (srcBlock[index * 4 + 0] & 0xFF) + (srcBlock[index * 4 + 1] & 0xFF)
                * 256;

        // Sign-extends the 16-bit value; bytes 0x00, 0x80 give 0x8000, which is -32768.
        if ((sample & 0x8000) != 0) {
            sample -= 0x10000;
        }

        // Byte 2 is the starting step index, and byte 3 is not read. An index above 88 restarts at
        // 0 so the table lookups stay in bounds.
        int isst = srcBlock[index * 4 + 2] & 0xFF;

        if (isst > ISSTMAX) {
            isst = 0;
        }

        int dptma = sample;

        // the codes start after the headers of all channels
        int srcOfs = index * 4 + 4 + (stride - 1) * 4;
        int dstOfs = dstPos;

        dstPCM[dstOfs] = sample;

        dstOfs += dstStride;

        int size = length;

        // Sample 0 came from the header, so only length - 1 codes follow. Each channel's codes
        // come in 4-byte words of 8 nibbles.
        for (int i = 1; i < size; i++) {

            // odd codes use the low nibble, even codes the high nibble of the same byte

            if ((i & 1) != 0) {
                nibble = srcBlock[srcOfs] & 0x0F;
            } else {
                nibble = ((srcBlock[srcOfs++] & 0xF0) >> 4);
                // After the 8th code of this word, skip the words that belong to the other
                // channels.
                if ((i & 0x07) == 0) {
                    srcOfs += (stride - 1) * 4;
                }
            }

            // The step is taken before isst advances; this code uses the old step and the next
            // code uses the new one.
            int step = stepSizeTable[isst];

            // adjust step
            int b = nibble & 0x07;
            isst = stateAdjustTable[isst][b];

            // The difference is about (b + 0.5) * step / 4, computed with shifts. With step 16 and
            // b = 5 it is 16 + 4 + 2 = 22.
            int dif = 0;

            if ((b & 0x04) != 0) {
                dif += step;
            }

            step >>= 1;

            if ((b & 0x02) != 0) {
                dif += step;
            }

            step >>= 1;

            if ((b & 0x01) != 0) {
                dif += step;
            }

            step >>= 1;

            dif += step;

            // Bit 3 of the nibble is the sign, so a set bit subtracts.
            if (nibble != b) {
                dptma -= dif;
                // Results are clamped to the signed 16-bit range.
                if (dptma < -32768) {
                    dptma = -32768;
                } // end-if
            } else {
                dptma += dif;
                if (dptma > 32767) {
                    dptma = 32767;
                } // end-if
            } // end-if

            dstPCM[dstOfs] = dptma;
            dstOfs += dstStride;
        } // end-for
    } // decode

    /**
     * This method decodes a single block of IMA-ADPCM data into PCM data. PCM data is stored as 16-bit values.
     * This method may be used for both mono and stereo data.
     * @param channels Indicates the number of channels of data in the block.
     * @param srcBlock The block of data to decode.
     * @param dstPCM The buffer to place decoded PCM data, interleaved by channel.
     * @param length The number of samples to decode per channel.
     */
    public void decodeBlock(int channels, byte[] srcBlock, int[] dstPCM, int length) {

        for (int i = 0; i < channels; i++) {
            decode(i, channels, srcBlock, dstPCM, i, length, channels);
        }
    }

    /**
     * This method decodes a single block of IMA-ADPCM data into PCM data. PCM data is stored as 16-bit values. This
     * method may be used for both mono and stereo data. It places each channel of data into different arrays.
     * @param channels Indicates the number of channels of data in the block.
     * @param srcBlock The block of data to decode.
     * @param dstPCM A 2-dimensional array that holds the decoded PCM data of each channel in a separate array.
     * @param length The number of samples to decode per channel.
     */
    public void decodeBlocks(int channels, byte[] srcBlock, int[][] dstPCM, int length) {

        for (int i = 0; i < channels; i++) {
            decode(i, channels, srcBlock, dstPCM[i], 0, length, 1);
        }
    }

    /**
     * This method encodes a single channel from a block of PCM data to a block of IMA-ADPCM data.
     * @param index Represents the reference channel to encode.
     * @param stride The number of channels interleaved in the PCM data and the block.
     * @param current The initial predicted sample value.
     * @param srcPCM The input array of PCM data.
     * @param length The number of PCM samples to encode.
     * @param headers Array holding the step index of each channel; updated with the final step index.
     * @param i The position in the headers array to use.
     * @param dstBlock The block to place IMA-ADPCM data to, or null to only measure the error.
     * @return The root mean square error of the encoding.
     */
    private int encode(int index, int stride, int current, int[] srcPCM, int length,
                       int[] headers, int i, byte[] dstBlock) {
        // Samples of a channel sit stride apart. Sample 0 of the channel goes into the header
        // uncoded, so coding starts one stride later.
        int total = length * stride;
        int offset = index + stride;
        int dptm = srcPCM[index] - current;

        double rms = dptm * dptm;

        int nibbleIndex = 0;
        int byteIndex = 0;

        // With a null block only the error is measured. Otherwise the 4-byte header is written:
        // predictor low byte, predictor high byte, step index, zero. Then byteIndex jumps past
        // every channel's header, to the same offset the decoder reads from.
        if (dstBlock != null) {
            byteIndex = index * 4 + 0;
            int ndelta = (stride - 1) * 4;
            dstBlock[byteIndex++] = (byte) (current & 0xFF);
            dstBlock[byteIndex++] = (byte) (current >> 8);
            dstBlock[byteIndex++] = (byte) headers[i];
            dstBlock[byteIndex++] = (byte) (0);
            byteIndex += ndelta;
        }

        int h = headers[i];
        int dpt = 0;

        while (offset < total) {
            int value = srcPCM[offset];
            dptm = value - current;
            int step = stepSizeTable[h];
            dpt = Math.abs(dptm);

            // Quantizes to the magnitude the decoder will reconstruct: ix = floor(4*|d|/step),
            // capped at 7. With step 16 and d = 23, 92/16 gives 5.
            dpt = 4 * dpt;
            int ix = dpt / step;
            if (ix > 7) {
                ix = 7;
            }

            // Uses the same table as the decoder so that both step indices stay in step.
            h = stateAdjustTable[h][ix];

            if (dstBlock != null) {
                int k = ix;
                if (dptm < 0) {
                    k |= 0x08;
                }

                // An even nibble assigns the byte, which clears any stale high bits; an odd nibble
                // ORs into the high half and moves on. The low nibble must therefore always be
                // written first. After 8 nibbles the other channels' words are skipped.
                if ((nibbleIndex & 1) != 0) {
                    dstBlock[byteIndex++] |= (byte) ((k & 0xFF) << 4);
                    if (nibbleIndex == 7) {
                        byteIndex += (stride - 1) * 4;
                    }
                } else {
                    dstBlock[byteIndex] = (byte) (k & 0xFF);
                }

                nibbleIndex++;
                nibbleIndex &= 0x7;
            }

            // Rebuilds the value exactly as the decoder will, so the predictor follows the
            // decoder's output and errors do not accumulate.
            dpt = 0;

            if ((ix & 0x04) != 0) {
                dpt += step;
            }

            step >>= 1;

            if ((ix & 0x02) != 0) {
                dpt += step;
            }

            step >>= 1;

            if ((ix & 0x01) != 0) {
                dpt += step;
            }

            step >>= 1;

            dpt += step;

            if (dptm < 0) {
                current -= dpt;
                if (current < -32768) {
                    current = -32768;
                }
            } else {
                current += dpt;
                if (current > 32767) {
                    current = 32767;
                }
            }

            // Squared error between the input and the reconstructed sample, summed for the RMS.
            dpt = srcPCM[offset] - current;
            rms += (dpt * dpt);
            offset += stride;
        }

        // The final step index is stored so the next block continues from it.
        headers[i] = h;

        return (int) Math.sqrt(rms / length);
    }

    /**
     * This method encodes a single channel from a block of PCM data to a block of IMA-ADPCM data.
     * @param index Represents the reference channel to encode.
     * @param stride The number of channels interleaved in the PCM data and the block.
     * @param srcPCM The input array of PCM data.
     * @param length The number of PCM samples to encode.
     * @param headers Array holding the step index of each channel. It keeps the state from
     *                block to block.
     * @param i The position in the headers array to use.
     * @param dstBlock The block to place IMA-ADPCM data to.
     * @param searchWindow Used when calculating the best header for each channel. The range of the search is
     *                     +/- this value.
     */
    private void encodeChannel(int index, int stride, int[] srcPCM, int length, int[] headers,
                               int i, byte[] dstBlock, int searchWindow) {

        // A one-element array lets trial runs use encode without touching headers.
        int[] current = new int[1];
        int initialIndex = headers[i];

        if (searchWindow > 0) {
            /* This adjusts the current index in order to achieve the best initial index. */
            current[0] = initialIndex;
            // Baseline error. encode overwrites current[0] with the step index reached at the end
            // of the block, so the window is centred on that value.
            int rms = encode(index, stride, srcPCM[0], srcPCM, length, current, 0, null);
            int first = current[0] - searchWindow;
            if (first < 0) {
                first = 0;
            }
            int last = current[0] + searchWindow;
            if (last > ISSTMAX) {
                last = ISSTMAX;
            }

            boolean flag = true;
            int currentBest = initialIndex;
            initialIndex = current[0];
            // Alternates between trying lower indices (j) and higher ones (initialIndex). Each
            // strictly better RMS re-centres the window on the winner. The loop ends when j
            // reaches first and initialIndex reaches last.
            for (int j = initialIndex; ((j > first || initialIndex < last)); flag = !flag) {
                if (flag && j > first) {
                    current[0] = --j;
                    int currentRMS = encode(index, stride, srcPCM[0], srcPCM, length, current, 0,
                            null);
                    if (currentRMS < rms) {
                        first = j - searchWindow;
                        if (first < 0) {
                            first = 0;
                        }
                        last = j + searchWindow;
                        if (last > ISSTMAX) {
                            last = ISSTMAX;
                        }
                        rms = currentRMS;
                        currentBest = j;
                    }
                }
                if (!flag && initialIndex < last) {
                    current[0] = ++initialIndex;
                    int currentRMS = encode(index, stride, srcPCM[0], srcPCM, length, current, 0,
                            null);
                    if (currentRMS < rms) {
                        first = initialIndex - searchWindow;
                        if (first < 0) {
                            first = 0;
                        }
                        last = initialIndex + searchWindow;
                        if (last > ISSTMAX) {
                            last = ISSTMAX;
                        }
                        rms = currentRMS;
                        currentBest = initialIndex;
                    }
                }
            }
            // The winning index becomes the header index used for the real encode below.
            headers[i] = currentBest;

        }

        // The real pass writes the block and leaves headers[i] at the ending index for the next
        // block.
        encode(index, stride, srcPCM[index], srcPCM, length, headers, i, dstBlock);
    }

    /**
     * This method encodes a block of PCM data into IMA-ADPCM data. The source PCM data is
     * required to be 16-bit values. This method may be used for both mono and stereo data.
     * @param channels Indicates the number of channels in the source PCM data.
     * @param srcPCM The array of PCM data to encode.
     * @param length The number of PCM samples to encode.
     * @param headers An array holding the step index of each channel. It keeps the state
     *                from block to block.
     * @param dstBlock The block to place IMA-ADPCM encoded data to.
     * @param searchWindow Used only when calculating the best header for each channel. The range
     *                     of the search is +/- this value.
     */
    public void encodeBlock(int channels, int[] srcPCM, int length, int[] headers, byte[] dstBlock, int searchWindow) {

        for (int i = 0; i < channels; i++) {
            encodeChannel(i, channels, srcPCM, length, headers, i, dstBlock, searchWindow);
        }
    }

    /**
     * This function computes the number of whole uncompressed 16-bit samples that fit
     * in a specified data block size.
     * @param blockBytes The number of bytes of IMA-ADPCM data.
     * @param channels Indicates the number of channels in the source PCM data.
     * @param blockSize The size of one block in bytes. If samplesPerChannel is 0, this is taken
     *                  as the size of the single block to measure.
     * @param samplesPerChannel Indicates the number of samples in a whole block for each channel. If 0,
     *                          only the samples that fit into blockSize bytes are counted.
     * @return The number of whole uncompressed 16-bit samples that fit in the data.
     */
    public int getSamplesIn(int blockBytes, int channels, int blockSize, int samplesPerChannel) {

        int total = 0;
        int partialBlockBytes = blockSize;

        if (samplesPerChannel != 0) {
            int blocks = blockBytes / blockSize;
            total = blocks * samplesPerChannel;
            int imod = blockBytes % blockSize;
            partialBlockBytes = imod;
        }

        // Each channel has a 4-byte header that carries one sample.
        int header = channels * 4;

        // check to see if there is another partial block
        if (partialBlockBytes >= header) {
            // Every further 4 bytes per channel adds 8 samples. A mono 600-byte input with
            // 256-byte blocks of 505 samples gives 2*505 + 1 + 21*8 = 1179. When samplesPerChannel
            // is 0, blockBytes is ignored.
            partialBlockBytes -= header;
            // could be another partial samples left
            int extra = 1 + (partialBlockBytes / header) * 8;

            // check that the partial block does not go over the max
            if (samplesPerChannel != 0 && extra > samplesPerChannel) {
                extra = samplesPerChannel;
            }

            total += extra;
        }

        return total;
    }

    /**
     * This method calculates the number of bytes needed for each block of IMA-ADPCM data.
     * @param samplesPerBlock The number of samples that should be written to one block
     *                        of IMA-ADPCM data.
     * @param channels The number of channels in the uncompressed PCM source.
     * @return The number of bytes needed for each block of IMA-ADPCM data.
     */
    public int getBytesPerBlock(int channels, int samplesPerBlock) {
        // One header sample plus (n-1) codes, rounded up to whole 4-byte words, plus the 4-byte
        // header. For mono 505: (519/8)*4 = 256.
        return ((samplesPerBlock + 14) / 8) * 4 * channels;
    }

}
