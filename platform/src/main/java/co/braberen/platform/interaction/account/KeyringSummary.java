package co.braberen.platform.interaction.account;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Summary of a keyring, as listed by the account service.
 */
@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class KeyringSummary {

    /**
     * The keyring id.
     */
    private String id;

    /**
     * The keyring name.
     */
    private String name;

    /**
     * A description of the intended use of the keyring.
     */
    private String description;
}
