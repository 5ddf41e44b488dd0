/*
 * Issues cloud info queries as HTTP GETs and returns one Slice of results per call. Each finder
 * passes its resource path and search to get. That method turns the search fields into query
 * parameters on a PlatformWebClient rooted at the base URL plus cloudInfo. CloudInfoClientImpl
 * pages through results by setting a slice reference on the same search and calling these finders
 * again.
 */
package co.braberen.platform.clients.cloudinfo;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.clients.web.ParamUtils;
import co.braberen.platform.clients.web.PlatformWebClient;
import co.braberen.platform.clients.web.RequestBuilder;
import co.braberen.platform.interaction.cloudinfo.InstanceType;
import co.braberen.platform.interaction.cloudinfo.InstanceTypeSearch;
import co.braberen.platform.interaction.cloudinfo.Region;
import co.braberen.platform.interaction.cloudinfo.RegionSearch;
import co.braberen.platform.interaction.cloudinfo.SubRegion;
import co.braberen.platform.interaction.cloudinfo.SubRegionSearch;
import co.braberen.platform.interaction.pagination.Slice;
import co.braberen.platform.interaction.search.Search;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.util.DefaultUriBuilderFactory;

/**
 * Web client for Cloud Info.
 */
@Slf4j
public class CloudInfoProxy {

    /**
     * Added as a path segment after the base URL, so every resource path below resolves under
     * base/cloudInfo.
     */
    private static final String SERVICE_PATH = "cloudInfo";

    private final PlatformWebClient webClient;

    CloudInfoProxy(
            @NonNull String baseUrl,
            @NonNull RetryTemplateFactory retryTemplateFactory,
            @NonNull AuthenticationHeadersProvider authenticationHeadersProvider) {
        final String builtUrl = new DefaultUriBuilderFactory()
                .uriString(baseUrl)
                .pathSegment(SERVICE_PATH)
                .build()
                .toString();
        log.debug("Connect to Cloud Info service at {}", builtUrl);
        // One web client per proxy, holding the retry template made with this class's logger and
        // the authentication headers provider.
        this.webClient = PlatformWebClient.builder(builtUrl)
                .retryTemplate(retryTemplateFactory.getRetryTemplate(log))
                .authenticationHeadersProvider(authenticationHeadersProvider)
                .build();
    }

    /**
     * Returns a single slice; streaming all regions is done by CloudInfoClientImpl calling this
     * repeatedly with an updated slice reference.
     */
    public Slice<Region> findRegions(@NonNull RegionSearch search) {
        return get("regions", search).requestSlice(Region.class);
    }

    public Slice<SubRegion> findSubRegions(@NonNull SubRegionSearch search) {
        return get("subRegions", search).requestSlice(SubRegion.class);
    }

    public Slice<InstanceType> findInstanceTypes(@NonNull InstanceTypeSearch search) {
        return get("instanceTypes", search).requestSlice(InstanceType.class);
    }

    /**
     * Builds a relative URI such as "/regions?name={v}" from the search fields and passes the
     * values as URI variables, so the web client encodes each value once.
     */
    private RequestBuilder get(String path, Search search) {
        final List<String> values = new ArrayList<>();
        // Java evaluates arguments left to right, so values.toArray() runs after toUriTemplate has
        // filled the list; taking the array first would pass no values for the template's
        // placeholders.
        return webClient.get(ParamUtils.toUriTemplate(path, values, ParamUtils.toQueryParams(search)), values.toArray());
    }
}
