package com.nimbusds.jose.util;

import java.io.ByteArrayInputStream;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * X.509 certificate utilities.
 */
public abstract class X509CertUtils {


	/**
	 * The certificate factory provider.
	 */
	private static Provider provider = null;


	/**
	 * Parses a PEM-encoded X.509 certificate.
	 *
	 * @param pem The PEM-encoded X.509 certificate (including the
	 *            {@code -----BEGIN CERTIFICATE-----} and
	 *            {@code -----END CERTIFICATE-----} delimiters). May be
	 *            {@code null}.
	 *
	 * @return The X.509 certificate, {@code null} if parsing failed.
	 */
	public static X509Certificate parsePemCertificate(final String pem) {

		// Null or empty input yields null rather than an exception, as documented.
		if (pem == null || pem.isEmpty())
			return null;

		final String header = "-----BEGIN CERTIFICATE-----";
		final String footer = "-----END CERTIFICATE-----";

		int headerStartIndex = pem.indexOf(header);

		if (headerStartIndex < 0)
			return null;

		// Any text before the header is ignored, and the body starts right after it.
		String body = pem.substring(headerStartIndex + header.length());

		// The footer is searched only after the header, so a footer placed earlier never matches.
		int footerStartIndex = body.indexOf(footer);

		if (footerStartIndex < 0)
			return null;

		body = body.substring(0, footerStartIndex);
		// Removing all whitespace, line breaks included, lets wrapped Base64 lines decode as one
		// string.
		body = body.replaceAll("\\s", "");

		Base64 base64ASN1 = new Base64(body);

		byte[] asn1 = base64ASN1.decode();

		// Parse failures come back as null here instead of propagating.
		return parseCertificateOrNull(asn1);
	}


	/**
	 * Parses an ASN.1 DER-encoded X.509 certificate.
	 *
	 * @param derEncodedCert The X.509 certificate in ASN.1 DER format.
	 *                       May be {@code null}.
	 *
	 * @return The X.509 certificate, {@code null} if parsing failed.
	 */
	public static X509Certificate parseCertificateOrNull(final byte[] derEncodedCert) {

		try {
			return parseCertificate(derEncodedCert);

		} catch (CertificateException e) {
			// The cause is discarded, so callers only ever see null.
			return null;
		}
	}


	/**
	 * Parses an ASN.1 DER-encoded X.509 certificate.
	 *
	 * @param derEncodedCert The X.509 certificate in ASN.1 DER format.
	 *                       May be {@code null}.
	 *
	 * @return The X.509 certificate, {@code null} if the input is
	 *         {@code null} or empty.
	 *
	 * @throws CertificateException If parsing failed.
	 */
	public static X509Certificate parseCertificate(final byte[] derEncodedCert)
		throws CertificateException {

		if (derEncodedCert == null || derEncodedCert.length == 0)
			return null;

		CertificateFactory certFactory;

		// A configured provider takes precedence over the platform default.
		if (provider != null) {
			certFactory = CertificateFactory.getInstance("X.509", provider);
		} else {
			certFactory = CertificateFactory.getInstance("X.509");
		}

		Certificate cert = certFactory.generateCertificate(new ByteArrayInputStream(derEncodedCert));

		// The factory is requested for X.509, but the check still ensures a mismatch surfaces as a
		// CertificateException and not a ClassCastException.
		if (! (cert instanceof X509Certificate))
			throw new CertificateException("Not a X.509 certificate: " + cert.getType());

		return (X509Certificate) cert;
	}
}
