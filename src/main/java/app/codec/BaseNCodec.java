package app.codec;

import java.util.Arrays;
import java.util.Objects;

/**
 * Base for block codecs that turn unencodedBlockSize input bytes into encodedBlockSize output
 * bytes, with optional line breaking. The codec fields are final. All per-run state lives in
 * Context.
 */
public abstract class BaseNCodec {
	/**
	 * Working state of one encoding or decoding run.
	 * <p>
	 * This class is not itself thread-safe; each thread must allocate its own copy.
	 */
    static class Context {

        /**
         * Place holder for the bytes we're dealing with for our based logic.
         * Bitwise operations store and extract the encoding or decoding from this variable.
         */
        int ibitWorkArea;

        /**
         * Place holder for the bytes we're dealing with for our based logic.
         * Bitwise operations store and extract the encoding or decoding from this variable.
         */
        long lbitWorkArea;

        /**
         * Buffer for streaming.
         */
        byte[] buffer;

        /**
         * Position where next character should be written in the buffer.
         */
        int pos;

        /**
         * Position where next character should be read from the buffer.
         */
        int readPos;

        /**
         * Boolean flag to indicate the EOF has been reached.
         */
        boolean eof;

        /**
         * Number of characters written to the current line.
         */
        int currentLinePos;

        /**
         * Position within the current block.
         */
        int modulus;

        @Override
        public String toString() {
            return String.format("%s[buffer=%s, currentLinePos=%s, eof=%s, ibitWorkArea=%s, lbitWorkArea=%s, "
                            + "modulus=%s, pos=%s, readPos=%s]", this.getClass().getSimpleName(), Arrays.toString(buffer),
                    currentLinePos, eof, ibitWorkArea, lbitWorkArea, modulus, pos, readPos);
        }
    }

    /**
     * EOF
     *
     */
    protected static final int EOF = -1;
    /**
     * Default buffer size. Used for buffers allocated in {@link #allocate}.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    protected final byte pad;

    protected final byte PAD_DEFAULT = '=';

    private final int unencodedBlockSize;

    private final int encodedBlockSize;

    protected final int lineLength;

    private final int lineSeparatorLength;

    protected BaseNCodec(final int unencodedBlockSize, final int encodedBlockSize, final int lineLength,
            final int lineSeparatorLength) {
        this(unencodedBlockSize, encodedBlockSize, lineLength, lineSeparatorLength, (byte) '=');
    }
    protected BaseNCodec(final int unencodedBlockSize, final int encodedBlockSize, final int lineLength,
            final int lineSeparatorLength, final byte pad) {
        this.unencodedBlockSize = unencodedBlockSize;
        this.encodedBlockSize = encodedBlockSize;
        // Line length is rounded down to whole encoded blocks: with 4-byte blocks, 78 becomes 76.
        // It is 0 (no chunking) unless both the length and the separator length are positive.
        this.lineLength = lineLength > 0 && lineSeparatorLength > 0 ? lineLength / encodedBlockSize * encodedBlockSize : 0;
        this.lineSeparatorLength = lineSeparatorLength;
        this.pad = pad;
    }

    /**
     * Creates the buffer, or doubles its size while keeping its content.
     *
     * @param context the context to be used
     * @return the new buffer, which is also stored in the context.
     */
    private byte[] allocate(final Context context) {
        if (Objects.isNull(context.buffer)) {
            // Positions reset only on a fresh buffer. readResults drops a drained buffer, so the
            // next write starts again at 0.
            context.buffer = new byte[getDefaultBufferSize()];
            context.pos = 0;
            context.readPos = 0;
        } else {
            // Content is copied to the same offsets, so pos and readPos stay valid after doubling,
            // e.g. 8192 grows to 16384.
            final byte[] p = new byte[context.buffer.length * 2];
            System.arraycopy(context.buffer, 0, p, 0, context.buffer.length);
            context.buffer = p;
        }
        return context.buffer;
    }

    /**
     * Returns the amount of buffered data available for reading.
     *
     * @param context the context to be used
     * @return The amount of buffered data available for reading.
     */
    int available(final Context context) {
        // A null buffer means nothing is buffered: never written, or fully drained.
        return Objects.nonNull(context.buffer) ? context.pos - context.readPos : 0;
    }

    /**
     * Tests whether the byte array contains the pad byte or any byte of the alphabet.
     *
     * @param arrayOctet byte array to test
     * @return {@code true} if any byte is the pad or in the alphabet; {@code false} otherwise or if the array is null
     */
    protected boolean containsAlphabetOrPad(final byte[] arrayOctet) {
        if (Objects.isNull(arrayOctet)) {
            return false;
        }
        // The pad byte counts as a match even though isInAlphabet excludes it.
        for (final byte element : arrayOctet) {
            if (pad == element || isInAlphabet(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the buffer if it can take {@code size} more bytes after the write position, else a new or enlarged
     * buffer.
     *
     * @param size The number of bytes that are about to be written.
     * @param context the context to be used
     * @return a buffer with room for the bytes, or a grown one.
     */
    protected byte[] ensureCapacity(final int size, final Context context) {
        final byte[] b = context.buffer;
        // The current buffer is kept only if pos + size fits; otherwise the buffer is created or
        // doubled.
        if (Objects.nonNull(b) && b.length >= context.pos + size) {
            return b;
        }
        return allocate(context);
    }

    /**
     * Gets the default buffer size.
     *
     * @return the default buffer size.
     */
    protected int getDefaultBufferSize() {
        return DEFAULT_BUFFER_SIZE;
    }

    /**
     * Calculates the amount of space needed to encode the supplied array.
     *
     * @param pArray byte[] array which will later be encoded
     * @return amount of space needed to encode the supplied array. Returns a long since a max-len array will require
     *         > Integer.MAX_VALUE
     */
    public long getEncodedLength(final byte[] pArray) {
        // Calculate non-chunked size - rounded up to allow for padding
        long len = ((pArray.length + unencodedBlockSize - 1) / unencodedBlockSize) * (long) encodedBlockSize;
        // Example: 10 bytes with 3-byte blocks of 4 chars makes 4 blocks, 16 chars. With
        // lineLength 76 and separator 2, 16 + 1*2 = 18. A partial last line still gets a
        // separator.
        if (lineLength > 0) { // We're using chunking
            // Round up to nearest multiple
            len += ((len + lineLength - 1) / lineLength) * lineSeparatorLength;
        }
        return len;
    }

    /**
     * Returns whether or not the {@code octet} is in the current alphabet. Does not allow whitespace or pad.
     *
     * @param octet The value to test
     * @return {@code true} if the value is defined in the current alphabet, {@code false} otherwise.
     */
    protected abstract boolean isInAlphabet(byte octet);

    /**
     * Feeds input bytes into the context; a negative {@code inAvail} signals the end of input.
     *
     * @param input input byte array
     * @param inPos the offset in input of the first byte to read
     * @param inAvail the number of bytes to read
     * @param context the context to be used
     */
    abstract void process(byte[] input, int inPos, int inAvail, Context context);

    /**
     * Processes the supplied byte array in one go.
     *
     * @param input  input byte array
     * @return byte array contained the required bytes according to this object's state.
     */
    public byte[] processBytes(final byte[] input) {
        // Null or empty input is returned as the same reference without running the codec.
        if (Objects.isNull(input) || input.length == 0) {
            return input;
        }
        final Context context = new Context();
        process(input, 0, input.length, context);
        process(input, 0, EOF, context); // Notify decoder of EOF.
        // The result is sized to exactly what is buffered, so one readResults call drains it and
        // drops the buffer.
        final int resultLen = context.pos - context.readPos;
        final byte[] p = new byte[resultLen];
        readResults(p, 0, resultLen, context);
        return p;
    }

    /**
     * Extracts buffered data into the provided byte[] array, starting at position bPos, up to a maximum of bAvail
     * bytes.
     *
     * @param b the destination buffer
     * @param bPos the destination buffer offset
     * @param bAvail the available destination buffer length
     * @param context the context to be used
     * @return the number of bytes actually read, or EOF if nothing is buffered and the end was reached.
     */
    int readResults(final byte[] b, final int bPos, final int bAvail, final Context context) {
        // Copies at most bAvail bytes. EOF is returned only when nothing is buffered and eof is
        // set; 0 means no data yet.
        if (Objects.nonNull(context.buffer)) {
            final int len = Math.min(available(context), bAvail);
            System.arraycopy(context.buffer, context.readPos, b, bPos, len);
            context.readPos += len;
            // Dropping the drained buffer makes available() return 0 and lets allocate restart
            // positions at 0.
            if (context.readPos >= context.pos) {
                context.buffer = null; // buffer drained
            }
            return len;
        }
        return context.eof ? EOF : 0;
    }
}
