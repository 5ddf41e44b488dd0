package co.braberen.platform.interaction.account;

import co.braberen.platform.account.authentication.ApiKey;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Grants an application permission to access a keyring and
 * its secrets.
 */

@NoArgsConstructor
@Data
public class GrantApplicationAccessRequest {
    /**
     * The id of the application to
     * grant access to
     */
    private String applicationId;

    /**
     * The api key of the application to
     * grant access to
     */
    private ApiKey applicationApiKey;
}
