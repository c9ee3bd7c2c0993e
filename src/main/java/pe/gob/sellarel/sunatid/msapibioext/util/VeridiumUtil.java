/*
 * Centres a raw one-byte-per-pixel fingerprint image on a 512x512 canvas padded with 0xFF,
 * WSQ-compresses the canvas through the U.are.U compression library, and returns the result as
 * Base64. getBase64StringWSQ splits the spare width and height into margins, and transformWSQ
 * walks the canvas row by row, copying source bytes inside the margins. The raw data must hold at
 * least width times the number of rows read, or indexing fails.
 */
package pe.gob.sellarel.sunatid.msapibioext.util;

import com.digitalpersona.uareu.Compression;
import com.digitalpersona.uareu.UareUException;
import com.digitalpersona.uareu.dpfj.CompressionImpl;

import org.apache.tomcat.util.codec.binary.Base64;

public class VeridiumUtil {

	private final byte fillColor = (byte) 0xFF;
    private final int wsqSize = 512;


	/**
	 * An odd spare amount puts the extra pixel on the right or bottom. For example, width 301
	 * gives diffW 211, a left margin of 105 and a right margin of 106, with modW 1.
	 */
	public String getBase64StringWSQ(int width, int heigth, String rawBase64) {

        int diffW = wsqSize - width;
        int diffH = wsqSize - heigth;

        int widhtL = diffW / 2;
        int widhtR = diffW / 2 + diffW % 2;
        int heigthU = diffH / 2;
        int heigthD = diffH / 2 + diffH % 2;

        return transformWSQ(width, heigth, widhtL, widhtR, heigthU, heigthD, rawBase64, diffW%2, diffH%2 );
    }

    private String transformWSQ(int width, int heigth, int widhtL, int widhtR, int heigthU,
                                int heigthD, String rawBase64, int modW, int modH) {
        // i walks the canvas row by row, posRowFPImage is the column within the current row, and
        // posRawImage is the next source byte to copy.
        byte[] resizedFPImage=new byte[wsqSize*wsqSize];
        int posRowFPImage = 0;
        int posRawImage = 0;

        try {
            byte[] rawImage = Base64.decodeBase64(rawBase64);
            // For images taller than 512 there is no vertical margin. Every canvas row takes
            // source pixels in order, so only the first 512 source rows are used.
            if(heigth>wsqSize) {  /* sin cambios de heigth */
                for(int i=0;i<resizedFPImage.length;i++) {
                    // The end bound width+widhtR-modW always equals widhtL+width, so exactly width
                    // columns are copied. For width 301, columns 105 to 405 are copied.
                    if(posRowFPImage>=widhtL && posRowFPImage<width+widhtR-(modW==0?0:1)) {
                        resizedFPImage[i]=rawImage[posRawImage];
                        posRawImage++;
                    }else{
                        resizedFPImage[i]=fillColor; /* completa con color blanco */
                    }
                    // Wrapping at 511 keeps the column counter aligned with canvas row boundaries.
                    if(posRowFPImage==wsqSize-1)
                        posRowFPImage=0;
                    else
                        posRowFPImage++;
                }
            }else { /* con cambios de heigth */
                for(int i=0;i<resizedFPImage.length;i++) {
                    // The end bound likewise equals heigthU+heigth rows. For example, height 400
                    // gives heigthU 56, so canvas rows 56 to 455 hold the image.
                    if(i>=wsqSize*heigthU && i<wsqSize*(heigth+heigthD-(modH==0?0:1))) {

                        if(posRowFPImage>=widhtL && posRowFPImage<width+widhtR-(modW==0?0:1)) {
                            resizedFPImage[i]=rawImage[posRawImage];
                            posRawImage++;
                        }else{
                            resizedFPImage[i]=fillColor; /* completa con color blanco */
                        }
                        if(posRowFPImage==wsqSize-1)
                            posRowFPImage=0;
                        else
                            posRowFPImage++;
                    }else {
                        // Margin rows are whole canvas rows, so leaving the column counter
                        // untouched here keeps it at 0 when the copied band begins.
                        resizedFPImage[i]=fillColor; /* completa con color blanco */
                    }
                }
            }
            CompressionImpl comp = new CompressionImpl();
            // The compression session must be started before any settings or compression calls.
            // The finally block ends it even when compression throws.
            comp.Start();
            byte[] compressedData_WSQ;
            try {
                comp.SetWsqBitrate(200, 1);

                compressedData_WSQ = comp.CompressRaw(resizedFPImage, wsqSize, wsqSize, 500, 8,
                        Compression.CompressionAlgorithm.COMPRESSION_WSQ_NIST);
            } finally {
                comp.Finish();
            }
            return Base64.encodeBase64String(compressedData_WSQ);
        } catch (UareUException e) {
            e.printStackTrace();
            // Wraps the library's checked exception in an unchecked one, so callers need no throws
            // clause.
            throw new IllegalStateException("No se pudo comprimir la huella", e);
        }
    }

}
