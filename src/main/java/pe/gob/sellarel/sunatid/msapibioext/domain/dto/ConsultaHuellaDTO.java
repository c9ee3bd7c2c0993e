/*
 * Decrypted request fields; alto and ancho stay strings, parsed later.
 */
package pe.gob.sellarel.sunatid.msapibioext.domain.dto;

import lombok.Data;

@Data
public class ConsultaHuellaDTO {
    private String numeroDni;
    private String rawBase64;
    private String alto;
    private String ancho;
}
