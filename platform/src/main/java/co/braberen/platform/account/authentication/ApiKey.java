package co.braberen.platform.account.authentication;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An API key by which an application accesses its account.
 */
@Data
@NoArgsConstructor
public class ApiKey implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The key identifier.
     */
    private String id;

    /**
     * The key secret.
     */
    private String secret;
}
