/*
 * STAND-IN for the proprietary DigitalPersona U.are.U SDK, which no registry serves.
 * It encodes no WSQ: CompressRaw hands back the 8-bit pixels it is given, uncompressed.
 */
package com.digitalpersona.uareu.dpfj;

import com.digitalpersona.uareu.Compression;
import com.digitalpersona.uareu.UareUException;

public class CompressionImpl implements Compression {

	public void Start() throws UareUException {
	}

	public void SetWsqBitrate(int bitrate, int tolerance) throws UareUException {
	}

	public byte[] CompressRaw(byte[] data, int width, int height, int dpi, int bpp, CompressionAlgorithm algorithm)
			throws UareUException {
		if (data == null || data.length != width * height) {
			throw new UareUException("Raw image is not " + width + "x" + height + " pixels");
		}
		return data.clone();
	}

	public void Finish() throws UareUException {
	}
}
