package co.braberen.platform.clients.cloudinfo;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.clients.web.ParamUtils;
import co.braberen.platform.clients.web.PlatformWebClient;
import co.braberen.platform.interaction.cloudinfo.InstanceType;
import co.braberen.platform.interaction.cloudinfo.InstanceTypeSearch;
import co.braberen.platform.interaction.cloudinfo.Region;
import co.braberen.platform.interaction.cloudinfo.RegionSearch;
import co.braberen.platform.interaction.cloudinfo.SubRegion;
import co.braberen.platform.interaction.cloudinfo.SubRegionSearch;
import co.braberen.platform.interaction.pagination.Slice;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.util.DefaultUriBuilderFactory;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Web client for Cloud Info.
 */
@Slf4j
public class CloudInfoProxy {

    /**
     * Added as one path segment after the base URL. The "regions", "subRegions" and
     * "instanceTypes" paths below are relative to it.
     */
    private static final String SERVICE_PATH = "cloudInfo";

    private final PlatformWebClient webClient;

    CloudInfoProxy(
            @NonNull String baseUrl,
            @NonNull RetryTemplateFactory retryTemplateFactory,
            @NonNull AuthenticationHeadersProvider authenticationHeadersProvider) {
        // pathSegment inserts the separator, so the base URL may end with or without a slash.
        final String builtUrl = new DefaultUriBuilderFactory()
                .uriString(baseUrl)
                .pathSegment(SERVICE_PATH)
                .build()
                .toString();
        log.debug("Connect to Cloud Info service at {}", builtUrl);
        // The retry template logs under this class's logger.
        this.webClient = PlatformWebClient.builder(builtUrl)
                .retryTemplate(retryTemplateFactory.getRetryTemplate(log))
                .authenticationHeadersProvider(authenticationHeadersProvider)
                .build();
    }

    public Slice<Region> findRegions(@NonNull RegionSearch search) {
        // Builds a relative URI such as "/regions?..." with the query string taken from the search
        // fields. The web client resolves it against the cloudInfo base URL.
        String uri = UriComponentsBuilder.newInstance()
                .pathSegment("regions")
                .queryParams(ParamUtils.toQueryParams(search))
                .toUriString();
        // Returns one page per call. Iterating across pages is done by CloudInfoClientImpl, not
        // here.
        return webClient.get(uri).requestSlice(Region.class);
    }

    public Slice<SubRegion> findSubRegions(@NonNull SubRegionSearch search) {
        // Same shape as findRegions, with the "subRegions" path.
        String uri = UriComponentsBuilder.newInstance()
                .pathSegment("subRegions")
                .queryParams(ParamUtils.toQueryParams(search))
                .toUriString();
        return webClient.get(uri).requestSlice(SubRegion.class);
    }

    public Slice<InstanceType> findInstanceTypes(@NonNull InstanceTypeSearch search) {
        // Same shape as findRegions, with the "instanceTypes" path.
        String uri = UriComponentsBuilder.newInstance()
                .pathSegment("instanceTypes")
                .queryParams(ParamUtils.toQueryParams(search))
                .toUriString();
        return webClient.get(uri)
                .requestSlice(InstanceType.class);
    }
}
