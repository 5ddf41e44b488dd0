/*
 * Azure OAuth2 client settings with an enabled flag and a builder. In JSON, tenantId and clientId
 * are marked required, and validation rejects them when blank.
 */
package co.braberen.platform.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@lombok.Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class AzureAccountAuthenticationProperties implements Serializable, OAuth2AuthenticationProperties {
    private static final long serialVersionUID = 1L;

    /**
     * Primitive boolean, so it is false when the field is not set.
     */
    private boolean enabled;
    @JsonProperty(required = true)
    @NotBlank
    private String tenantId;
    @JsonProperty(required = true)
    @NotBlank
    private String clientId;
    /**
     * Carries no constraint, so it may be null or blank.
     */
    private String clientSecret;
}
