package co.braberen.platform.interaction;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The body of an error answer of a platform service. Fields the server adds beyond these are
 * ignored, so they don't discard the message and detail.
 */
@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorResponse {

    /**
     * The server's error class name in UpperCamelCase, e.g. "ObjectNotFoundException".
     */
    private String errorType;

    /**
     * The error message.
     */
    private String message;

    /**
     * More detailed error messages; may be null.
     */
    private List<String> detail;
}
