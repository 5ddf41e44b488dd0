package co.braberen.platform.account.credentials;

/**
 * Parent {@link Credential} builder type.
 * <p>
 * Each builder type is customized in the implementation to suit all relevant credential types.
 *
 * @param <T> The credential target type being built
 */
public interface CredentialBuilder<T extends Credential> {

    /**
     * The mandatory and unique name for this credential.
     */
    <U extends CredentialBuilder> U name(String name);

    /**
     * Each credential's Lombok builder supplies this through buildMethodName, and it runs no Bean
     * Validation itself.
     */
    T buildUnchecked();
}
