package co.braberen.platform.interaction.account;

import co.braberen.platform.account.authentication.ApiKey;
import co.braberen.platform.model.Application;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Response following the addition of an application.
 *
 */
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@Data
public class AddApplicationResponse {

    /**
     * API key allowing the
     * {@link Application} to access its
     * account.
     */
    private ApiKey apiKey;

    /**
     * The added {@link Application}.
     */
    private Application application;
}
