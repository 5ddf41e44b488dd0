/*
 * Implements the allowance client by passing each call to an AllowancesClientProxy, which makes
 * the HTTP requests. Each overload that takes a whole Allowance checks that it has an ID and then
 * calls the String-ID overload. Every call for an existing allowance therefore ends at one proxy
 * method keyed by ID. Instances come from the static create factory or, within this package, from
 * the constructor.
 */
package co.braberen.platform.clients.usage;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.clients.configuration.ServicesSchemaConfigurationProperties;
import co.braberen.platform.clients.configuration.ServicesSchemaMissingUrlException;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.clients.utils.ValidationUtils;
import co.braberen.platform.interaction.usage.AllowanceExhaustedNotification;
import co.braberen.platform.model.Allowance;
import co.braberen.platform.model.ComputeRequirement;
import co.braberen.platform.model.ServicesSchema;

import java.util.List;

import lombok.NonNull;

/**
 * Implementation of the allowance client
 * <p>
 * Delegates to an {@link AllowancesClientProxy}
 */
public class AllowancesClientImpl implements AllowancesClient {
    /**
     * This is the class's only state. It is set once at construction and never replaced.
     */
    private final AllowancesClientProxy proxy;

    AllowancesClientImpl(final @NonNull AllowancesClientProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Creates an allowances client instance from a services schema.
     *
     * @param servicesSchema              the services schema
     * @param retryTemplateFactory        the injected retry-template factory
     * @param authenticationHeadersProvider a provider of the authentication header supplier
     * @return the created client
     */
    public static AllowancesClientImpl create(
            final @NonNull ServicesSchema servicesSchema,
            final @NonNull RetryTemplateFactory retryTemplateFactory,
            final @NonNull AuthenticationHeadersProvider authenticationHeadersProvider) {
        // This is the same lookup as the autoconfiguration, but it uses the static overload on the
        // given schema. A missing usage URL throws ServicesSchemaMissingUrlException.
        final String usageServiceUrl = ServicesSchemaConfigurationProperties.getOrDefaultUrl(servicesSchema, ServicesSchema::getUsageServiceUrl)
                .orElseThrow(() -> new ServicesSchemaMissingUrlException("usageServiceUrl"));

        final AllowancesClientProxy proxy = new AllowancesClientProxy(
                usageServiceUrl, retryTemplateFactory, authenticationHeadersProvider);
        return new AllowancesClientImpl(proxy);
    }

    @Override
    public Allowance addAllowance(final @NonNull Allowance allowance) {
        return proxy.addAllowance(allowance);
    }

    @Override
    public void deleteAllowance(final @NonNull Allowance allowance) {
        // The ID is checked before getId is read. Otherwise a null ID reaching the String overload
        // would fail its @NonNull check instead.
        ValidationUtils.checkHasId(allowance);

        deleteAllowance(allowance.getId());
    }

    @Override
    public void deleteAllowance(final @NonNull String allowanceId) {
        proxy.deleteAllowance(allowanceId);
    }

    @Override
    public Allowance getAllowance(final @NonNull Allowance allowance) {
        // Only the ID of the passed allowance is used. Its other fields are ignored, and the
        // result comes from the service.
        ValidationUtils.checkHasId(allowance);

        return getAllowance(allowance.getId());
    }

    @Override
    public Allowance getAllowance(final @NonNull String allowanceId) {
        return proxy.getAllowance(allowanceId);
    }

    @Override
    public Allowance boostAllowance(final @NonNull Allowance allowance, final int boostHours) {
        // boostHours is passed through unchecked, so zero or negative values reach the service as
        // they are.
        ValidationUtils.checkHasId(allowance);

        return boostAllowance(allowance.getId(), boostHours);
    }

    @Override
    public Allowance boostAllowance(final @NonNull String allowanceId, final int boostHours) {
        return proxy.boostAllowance(allowanceId, boostHours);
    }

    @Override
    public List<Allowance> findAllAllowances() {
        return proxy.findAllAllowances();
    }

    @Override
    public List<AllowanceExhaustedNotification> checkComputeRequirementExhaustion(
            final @NonNull ComputeRequirement computeRequirement) {
        // The requirement is sent unchanged. The returned list holds a notification for each
        // allowance the service reports as exhausted.
        return proxy.checkComputeRequirementExhaustion(computeRequirement);
    }
}
