package co.braberen.platform.account.credentials;

/**
 * An Azure credential for compute operations.
 */
public interface AzureComputeCredential extends Credential {}
