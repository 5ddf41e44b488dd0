package co.braberen.platform.model;

import javax.validation.constraints.NotBlank;

/**
 * Used to construct an OAuth2 authentication provider
 */
public interface OAuth2AuthenticationProperties {
    
    @NotBlank
    String getClientId();
    
    /**
     * Unlike the client ID, the secret has no constraint, so it may be null or blank.
     */
    String getClientSecret();
}
