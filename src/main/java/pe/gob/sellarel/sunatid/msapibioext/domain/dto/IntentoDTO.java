/*
 * Holds one attempt record as plain fields with no logic of its own. Lombok generates accessors,
 * equals, hashCode and toString over all sixteen fields, and Jackson can build an instance from
 * JSON, skipping properties with no matching field.
 */
package pe.gob.sellarel.sunatid.msapibioext.domain.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.UUID;

@Data
@EqualsAndHashCode
@ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class IntentoDTO {
	private String id;
    private String dni;
    private String codigoUsuario;
    private String ipCliente;
    private String macCliente;
    private String codigoResultado;
    private String respuestaDni;
    private String nombres;
    private String apellidoPaterno;
    private String apellidoMaterno;
    private String fechaCaducidadDni;
    private String restriccion;
    private String descripcionError;
    /**
     * Dates are kept as text, so no format is parsed or checked here.
     */
    private String fechaInicioConsulta;
    private String fechaFinConsulta;
    /**
     * Jackson reads and writes this as the standard hyphenated UUID string, and a malformed value
     * fails deserialization.
     */
    private UUID idTransaccion;
    
	/**
	 * Jackson uses this no-argument constructor, then fills fields through the generated setters.
	 */
	public IntentoDTO() {
		super();
	}

	// numeroRuc is accepted but not stored
	public IntentoDTO(String numeroRuc, String codigoUsuario, String fechaInicioConsulta) {
		// Every other field stays null until a setter fills it.
		super();
		this.codigoUsuario = codigoUsuario;
		this.fechaInicioConsulta = fechaInicioConsulta;
	}

	// Sets every field except dni and descripcionError
	public IntentoDTO(String id, String codigoUsuario, String ipCliente, String macCliente, String codigoResultado,
			String respuestaDni, String nombres, String apellidoPaterno, String apellidoMaterno,
			String fechaCaducidadDni, String restriccion, String fechaInicioConsulta, String fechaFinConsulta,
			UUID idTransaccion) {
		this.id = id;
		this.codigoUsuario = codigoUsuario;
		this.ipCliente = ipCliente;
		this.macCliente = macCliente;
		this.codigoResultado = codigoResultado;
		this.respuestaDni = respuestaDni;
		this.nombres = nombres;
		this.apellidoPaterno = apellidoPaterno;
		this.apellidoMaterno = apellidoMaterno;
		this.fechaCaducidadDni = fechaCaducidadDni;
		this.restriccion = restriccion;
		this.fechaInicioConsulta = fechaInicioConsulta;
		this.fechaFinConsulta = fechaFinConsulta;
		this.idTransaccion = idTransaccion;
	}

}
