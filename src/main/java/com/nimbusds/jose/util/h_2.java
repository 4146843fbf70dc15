package com.nimbusds.jose.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Utility for reading text from files and streams.
 *
 */
public abstract class h_2 {

	/**
	 * Reads a text file. Uses a buffer of 1024 characters.
	 *
	 * @param f       The input file to read. Must not be {@code null}.
	 * @param charset The character set to use. Must not be {@code null}.
	 *
	 * @return The file contents.
	 *
	 * @throws IOException If the file couldn't be read due to an I/O error.
	 */
	public static String a(final File f, final Charset charset)
			throws IOException {

		// The file stream is closed by b when reading ends or fails.
		return b(new FileInputStream(f), charset);
	}


	/**
	 * Reads text from an input stream. Uses a buffer of 1024 characters.
	 *
	 * @param inputStream The input stream. Must not be {@code null}.
	 * @param charset     The character set to use. Must not be
	 *                    {@code null}.
	 *
	 * @return The stream contents.
	 *
	 * @throws IOException If the file couldn't be read due to an I/O error.
	 */
	public static String b(final InputStream inputStream,
							 final Charset charset)
			throws IOException {

		final char[] buf = new char[1024];
		final StringBuilder out = new StringBuilder();

		// Closing the reader also closes the given stream, even when a read throws.
		try (Reader in = new InputStreamReader(inputStream, charset)) {
			while (true) {
				// read returns -1 at end of stream. Otherwise up to 1024 characters are appended
				// as read.
				final int read = in.read(buf, 0, buf.length);
				if (read < 0) {
					break;
				}
				out.append(buf, 0, read);
			}
		}
		return out.toString();
	}
}
