/*
 * Holds the encrypted body string of an incoming request.
 */
package pe.gob.sellarel.sunatid.msapibioext.domain.request;

import lombok.Data;

@Data
public class ApiRequest {
    private String body;
}
