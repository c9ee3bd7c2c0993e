/*
 * Generic response envelope with body, message and code; the one-argument constructor leaves
 * message and code null.
 */
package pe.gob.sellarel.sunatid.msapibioext.domain.response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ApiResponse<T> {
    private T body;
    private String message;
    private String code;

    public ApiResponse(final T body) {
        this.body = body;
    }
}
