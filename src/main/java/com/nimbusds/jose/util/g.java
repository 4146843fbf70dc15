package com.nimbusds.jose.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Retriever of URL resources, over HTTP(S) or from files.
 */
public class g extends a_2 {

	/**
	 * The optional HTTP proxy.
	 */
	private Proxy g;


	/**
	 * Indicates if the urlConnection streams should be disconnected after use,
	 * or whether they should try to keep the connection alive for further use.
	 */
	private boolean e;


	/**
	 * The custom SSL socket factory, {@code null} if none.
	 */
	private final SSLSocketFactory f;


	/**
	 * Creates a new URL resource retriever.
	 *
	 * @param connectTimeout The connect timeout, in milliseconds. Zero means
	 *                       infinite timeout.
	 * @param readTimeout    The read timeout, in milliseconds. Zero means
	 *                       infinite timeout.
	 * @param sizeLimit      The read size limit, in bytes. Zero means
	 *                       unlimited input.
	 */
	public g(final int connectTimeout, final int readTimeout, final int sizeLimit) {

		// By default connections are disconnected after each download.
		this(connectTimeout, readTimeout, sizeLimit, true);
	}


	/**
	 * Creates a new URL resource retriever.
	 *
	 * @param connectTimeout     The connect timeout, in milliseconds. Zero
	 *                           means infinite timeout.
	 * @param readTimeout        The read timeout, in milliseconds. Zero means
	 *                           infinite timeout.
	 * @param sizeLimit          The read size limit, in bytes. Zero means
	 *                           unlimited input.
	 * @param disconnectAfterUse Indicates if the urlConnection streams should
	 *                           be disconnected after use, or whether they
	 *                           should try to keep the connection alive for
	 *                           further use.
	 */
	public g(final int connectTimeout,
				 final int readTimeout,
				 final int sizeLimit,
				 final boolean disconnectAfterUse) {

		// With no socket factory, the connection's default SSL socket factory is kept.
		this(connectTimeout, readTimeout, sizeLimit, disconnectAfterUse, null);
	}


	/**
	 * Creates a new URL resource retriever.
	 *
	 * @param connectTimeout     The connect timeout, in milliseconds. Zero
	 *                           means infinite timeout.
	 * @param readTimeout        The read timeout, in milliseconds. Zero means
	 *                           infinite timeout.
	 * @param sizeLimit          The read size limit, in bytes. Zero means
	 *                           unlimited input.
	 * @param disconnectAfterUse Indicates if the urlConnection streams should
	 *                           be disconnected after use, or whether they
	 *                           should try to keep the connection alive for
	 *                           further use.
	 * @param socketFactory      The custom SSL socket factory, {@code null}
	 *                           if not specified.
	 */
	public g(final int connectTimeout,
				 final int readTimeout,
				 final int sizeLimit,
				 final boolean disconnectAfterUse,
				 final SSLSocketFactory socketFactory) {

		super(connectTimeout, readTimeout, sizeLimit);

		this.e = disconnectAfterUse;

		this.f = socketFactory;
	}


	private InputStream h(final URLConnection urlConnection,
						   final int allowedSize) throws IOException {

		InputStream inputStream = urlConnection.getInputStream();

		// Only a positive limit wraps the stream; zero leaves the input unlimited.
		if (allowedSize > 0) {
			inputStream = new e(inputStream, d());
		}

		return inputStream;
	}


	protected HttpURLConnection i(final URL url)
			throws IOException {

		return k(url);
	}


	protected URLConnection j(final URL url)
			throws IOException {

		return url.openConnection();
	}


	/**
	 * Makes an HTTP connection using the optional proxy and returns it as an
	 * instance of HttpURLConnection
	 *
	 * @param url The URL of service.
	 * @return a HttpUrlConnection representing the connection.
	 * @throws IOException if connection couldn't be made or is specified with
	 *                     wrong syntax or transport.
	 */
	protected HttpURLConnection k(final URL url)
			throws IOException {
		// The field is read once, so the null check and the open call see the same proxy.
		Proxy currentProxy = g;

		HttpURLConnection con;

		if (currentProxy != null) {
			con = (HttpURLConnection) url.openConnection(currentProxy);
		} else {
			con = (HttpURLConnection) url.openConnection();
		}

		return con;
	}


	/**
	 * Connects and downloads the resource from the specified URL.
	 *
	 * @param url The URL of the resource to obtain. Must not be {@code null}.
	 *
	 * @return The downloaded resource.
	 *
	 * @throws IOException                If download failed due to I/O
	 *                                    exception or HTTP error code.
	 */
	public l_2 l(final URL url)
			throws IOException {

		String contentType = null;

		URLConnection urlConnection = null;
		try {
			// File URLs bypass the HttpURLConnection cast. Any other protocol whose connection is
			// not HTTP fails that cast and surfaces below as an IOException.
			if ("file".equals(url.getProtocol())) {
				urlConnection = j(url);
			} else {
				urlConnection = i(url);
			}

			urlConnection.setConnectTimeout(a());
			urlConnection.setReadTimeout(c());

			// The custom factory applies only to HTTPS connections, and only when one was given.
			if (urlConnection instanceof HttpsURLConnection && f != null) {
				((HttpsURLConnection) urlConnection).setSSLSocketFactory(f);
			}

			// Headers are sent only on HTTP connections. Each value of a key is added separately,
			// so repeated header names are kept.
			if (urlConnection instanceof HttpURLConnection && b() != null && !b().isEmpty()) {
				for (Map.Entry p : (Set<Map.Entry>) b().entrySet()) {
					for (String v : (List<String>) p.getValue()) {
						urlConnection.addRequestProperty((String) p.getKey(), v);
					}
				}
			}

			String content;
			// The body is read, and the stream closed, before the status is checked.
			try (InputStream is = h(urlConnection, d())) {
				content = h_2.b(is, m_2.a);
			}

			if (urlConnection instanceof HttpURLConnection) {
				final HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;
				final int statusCode = httpUrlConnection.getResponseCode();
				final String statusMessage = httpUrlConnection.getResponseMessage();
				// Any status outside 200..299 fails the download with its code and message.
				final boolean statusOk = statusCode > 299 || statusCode < 200;
				if (statusOk) { throw new IOException("HTTP " + statusCode + ": " + statusMessage); }
				// Content type is recorded only for HTTP; file resources return null.
				contentType = urlConnection.getContentType();
			}

			return new l_2(content, contentType);
		} catch (Exception ex) {
			// IOExceptions pass through unchanged; anything else is wrapped with its cause.
			if (ex instanceof IOException) {
				throw ex;
			}
			throw new IOException("Couldn't open URL connection: " + ex.getMessage(), ex);
		} finally {
			// Runs on failure as well as success, but only when disconnect-after-use is set.
			if (e && urlConnection instanceof HttpURLConnection) {
				final HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;
				httpUrlConnection.disconnect();
			}
		}
	}


	/**
	 * Sets the optional HTTP proxy to use for requests.
	 *
	 * @param proxy The HTTP proxy, {@code null} if not specified.
	 */
	public void m(final Proxy proxy) {

		this.g = proxy;
	}
}
