package co.braberen.platform.model;

/**
 * The cloud providers that compute can be provisioned from.
 */
public enum CloudProvider {
    ALIBABA, AWS, AZURE, GOOGLE, OCI
}
