/*
 * Sends the allowance operations to the usage service over HTTP through a PlatformWebClient rooted
 * at the service's allowances path. The constructor builds that root URL once. Each method then
 * supplies a relative path, an HTTP method and an optional JSON body, and maps the response to an
 * Allowance or a list.
 */
package co.braberen.platform.clients.usage;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.clients.web.PlatformWebClient;
import co.braberen.platform.interaction.usage.AllowanceExhaustedNotification;
import co.braberen.platform.model.Allowance;
import co.braberen.platform.model.ComputeRequirement;

import java.util.List;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.util.DefaultUriBuilderFactory;

/**
 * Web client proxy for the Usage service allowances endpoints
 */
@Slf4j
public class AllowancesClientProxy {
    /**
     * This is appended to the base URL as one path segment, so every request path below is
     * relative to the allowances URL.
     */
    private static final String USAGE_ALLOWANCES_SERVICE_PATH = "allowances";

    private final PlatformWebClient webClient;

    AllowancesClientProxy(final @NonNull String baseUrl,
                          final @NonNull RetryTemplateFactory retryTemplateFactory,
                          final @NonNull AuthenticationHeadersProvider authenticationHeadersProvider) {
        // The URL is built once here. For example, a base URL whose path ends in /usage gives one
        // ending in /usage/allowances.
        final String allowancesServiceUrl = new DefaultUriBuilderFactory()
                .uriString(baseUrl)
                .pathSegment(USAGE_ALLOWANCES_SERVICE_PATH)
                .build()
                .toString();

        log.debug("Connect to Usage allowances service at {}", allowancesServiceUrl);

        // The retry template is obtained using this class's logger. The authentication headers
        // provider is passed to the client for use on its requests.
        this.webClient = PlatformWebClient.builder(allowancesServiceUrl)
                .retryTemplate(retryTemplateFactory.getRetryTemplate(log))
                .authenticationHeadersProvider(authenticationHeadersProvider)
                .build();
    }

    public Allowance addAllowance(final @NonNull Allowance allowance) {

        // Posts the allowance as JSON to the allowances root and maps the reply to the Allowance
        // the service returns.
        return webClient.post("/")
                .withJsonBody(allowance)
                .request(Allowance.class);
    }

    public void deleteAllowance(final @NonNull String allowanceId) {

        webClient.delete("/{allowanceId}", allowanceId)
                .request();
    }

    public Allowance getAllowance(final @NonNull String allowanceId) {
        return webClient.get("/{allowanceId}", allowanceId)
                .request(Allowance.class);
    }

    public Allowance boostAllowance(final @NonNull String allowanceId, final int boostHours) {

        // Both values fill the path template in order. For example, ID a1 and 4 hours post to
        // /a1/boost/4 with no body.
        return webClient.post("/{allowanceId}/boost/{boostHours}", allowanceId, boostHours)
                .request(Allowance.class);
    }

    public List<Allowance> findAllAllowances() {

        // Fetches all allowances in one request; no paging is applied here.
        return webClient.get("/")
                .requestList(Allowance.class);
    }

    public List<AllowanceExhaustedNotification> checkComputeRequirementExhaustion(
            final @NonNull ComputeRequirement computeRequirement) {

        // This is a PUT with the requirement as the JSON body. requestList maps the response to a
        // list of notifications, not a single object.
        return webClient.put("/requirement")
                .withJsonBody(computeRequirement)
                .requestList(AllowanceExhaustedNotification.class);
    }
}
