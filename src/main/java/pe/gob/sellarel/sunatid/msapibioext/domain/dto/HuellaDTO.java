/*
 * Holds the gateway's fingerprint lookup reply, which the controller deserializes, logs and
 * serializes again for encryption. Lombok @Data supplies accessors, equals and hashCode, while the
 * hand-written toString replaces the generated one. Unknown JSON properties are skipped, so extra
 * gateway fields do not fail parsing.
 */
package pe.gob.sellarel.sunatid.msapibioext.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.UUID;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class HuellaDTO {
    private String id;
    private String numeroRuc;
    private String codigoUsuario;
    private String numeroDni;
    private String ipCliente;
    private String macCliente;
    private String respuesta;
    private String descripcion;
    private String codigoDerecha;
    private String codigoIzquierda;
    private String descripcionDerecha;
    private String descripcionIzquierda;
    private String fechaInicioConsulta;
    private String fechaFinConsulta;
    /**
     * Jackson reads this from the standard UUID string form; a malformed value fails
     * deserialization.
     */
    private UUID idTransaccion;

    public HuellaDTO() { }

    /**
     * Sets only these three fields; all others stay null until set.
     */
    public HuellaDTO(final String numeroRuc, final String codigoUsuario, final String fechaInicioConsulta) {
        this.numeroRuc = numeroRuc;
        this.codigoUsuario = codigoUsuario;
        this.fechaInicioConsulta = fechaInicioConsulta;
    }

    @Override
    public String toString() {
        // The controller's response log prints this text; the two date fields appear without
        // quotes, unlike the other strings.
        return "Huella{"
                + "id='" + id + '\''
                + ", numeroRuc='" + numeroRuc + '\''
                + ", codigoUsuario='" + codigoUsuario + '\''
                + ", numeroDni='" + numeroDni + '\''
                + ", ipCliente='" + ipCliente + '\''
                + ", macCliente='" + macCliente + '\''
                + ", respuesta='" + respuesta + '\''
                + ", descripcion='" + descripcion + '\''
                + ", codigoDerecha='" + codigoDerecha + '\''
                + ", codigoIzquierda='" + codigoIzquierda + '\''
                + ", descripcionDerecha='" + descripcionDerecha + '\''
                + ", descripcionIzquierda='" + descripcionIzquierda + '\''
                + ", fechaInicioConsulta=" + fechaInicioConsulta
                + ", fechaFinConsulta=" + fechaFinConsulta
                + ", idTransaccion='" + idTransaccion + '\''
                + '}';
    }
}
