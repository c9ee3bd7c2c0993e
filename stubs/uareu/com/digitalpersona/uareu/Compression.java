/*
 * STAND-IN for the proprietary DigitalPersona U.are.U SDK, which no registry serves.
 * Only what VeridiumUtil uses; it compresses nothing (see dpfj/CompressionImpl).
 */
package com.digitalpersona.uareu;

public interface Compression {

	enum CompressionAlgorithm {
		COMPRESSION_WSQ_NIST
	}
}
