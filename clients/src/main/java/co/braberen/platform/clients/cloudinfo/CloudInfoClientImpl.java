package co.braberen.platform.clients.cloudinfo;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.clients.configuration.ServicesSchemaConfigurationProperties;
import co.braberen.platform.clients.configuration.ServicesSchemaMissingUrlException;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.interaction.cloudinfo.InstanceType;
import co.braberen.platform.interaction.cloudinfo.InstanceTypeSearch;
import co.braberen.platform.interaction.cloudinfo.Region;
import co.braberen.platform.interaction.cloudinfo.RegionSearch;
import co.braberen.platform.interaction.cloudinfo.SubRegion;
import co.braberen.platform.interaction.cloudinfo.SubRegionSearch;
import co.braberen.platform.interaction.pagination.PaginationUtils;
import co.braberen.platform.interaction.pagination.Slice;
import co.braberen.platform.model.ServicesSchema;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

/**
 * Client interface for working with BrabeRen Cloud Info.
 * <p>
 * Cloud Info is the service from which cloud region, sub-region
 * and instance type information can be retrieved.
 */
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class CloudInfoClientImpl implements CloudInfoClient {

    CloudInfoProxy cloudInfoProxy;

    /**
     * Create a Cloud Info client.
     *
     * @param servicesSchema       Services schema (service URLs)
     * @param authenticationHeadersProvider Authentication headers provider
     * @param retryTemplateFactory Retry template factory
     * @return a Cloud Info client
     */
    public static CloudInfoClient create(@NonNull ServicesSchema servicesSchema,
                                         @NonNull RetryTemplateFactory retryTemplateFactory,
                                         @NonNull AuthenticationHeadersProvider authenticationHeadersProvider) {
        // Resolved before any request, so a schema without a Cloud Info URL fails here rather than
        // on the first query.
        final String serviceUrl = ServicesSchemaConfigurationProperties.getOrDefaultUrl(
                servicesSchema, ServicesSchema::getCloudInfoServiceUrl)
                .orElseThrow(() -> new ServicesSchemaMissingUrlException("cloudInfoServiceUrl"));
        CloudInfoProxy proxy = new CloudInfoProxy(
                serviceUrl,
                retryTemplateFactory,
                authenticationHeadersProvider
        );
        return new CloudInfoClientImpl(proxy);
    }

    /**
     * Queries for cloud regions.
     *
     * @param search the region search
     * @return the list of {@link Region}s
     */
    @Override
    public List<Region> findRegions(@NonNull RegionSearch search) {
        // Pulls every page into memory. Each page is a separate request, so a broad search means
        // many calls before this returns.
        return streamRegions(search).collect(Collectors.toList());
    }

    /**
     * Queries for cloud regions.
     *
     * @param search the region search
     * @return the {@link Stream} of {@link Region}s
     */
    @Override
    public Stream<Region> streamRegions(@NonNull RegionSearch search) {
        // The caller's search object is changed: its slice reference is overwritten before each
        // page request. Do not share one search object between streams running at the same time,
        // and expect it to hold the last reference afterwards.
        return PaginationUtils.stream(sr -> {
            search.setSliceReference(sr);
            return sliceRegions(search);
        });
    }

    /**
     * Queries for cloud regions.
     *
     * @param search the region search
     * @return the {@link Slice} of {@link Region}s
     */
    @Override
    public Slice<Region> sliceRegions(@NonNull RegionSearch search) {
        // Fetches a single page. Which page it is depends on the slice reference currently set on
        // the search.
        return cloudInfoProxy.findRegions(search);
    }

    /**
     * Queries for cloud sub-regions.
     *
     * @param search the sub-region search
     * @return the list of {@link SubRegion}s
     */
    @Override
    public List<SubRegion> findSubRegions(@NonNull SubRegionSearch search) {
        return streamSubRegions(search).collect(Collectors.toList());
    }

    /**
     * Queries for cloud sub-regions.
     *
     * @param search the sub-region search
     * @return the {@link Stream} of {@link SubRegion}s
     */
    @Override
    public Stream<SubRegion> streamSubRegions(@NonNull SubRegionSearch search) {
        // Same paging rule as streamRegions: the passed search gets its slice reference
        // overwritten for every page.
        return PaginationUtils.stream(sr -> {
            search.setSliceReference(sr);
            return sliceSubRegions(search);
        });
    }

    /**
     * Queries for cloud sub-regions.
     *
     * @param search the sub-region search
     * @return the {@link Slice} of {@link SubRegion}s
     */
    @Override
    public Slice<SubRegion> sliceSubRegions(@NonNull SubRegionSearch search) {
        // A single page, selected by the search's current slice reference.
        return cloudInfoProxy.findSubRegions(search);
    }

    /**
     * Queries for instance types.
     *
     * @param search the instance type search
     * @return the list of {@link InstanceType}s
     */
    @Override
    public List<InstanceType> findInstanceTypes(@NonNull InstanceTypeSearch search) {
        return streamInstanceTypes(search).collect(Collectors.toList());
    }

    /**
     * Queries for instance types.
     *
     * @param search the instance type search
     * @return the {@link Stream} of {@link InstanceType}s
     */
    @Override
    public Stream<InstanceType> streamInstanceTypes(@NonNull InstanceTypeSearch search) {
        // Same paging rule as streamRegions: the passed search is changed for every page.
        return PaginationUtils.stream(sr -> {
            search.setSliceReference(sr);
            return sliceInstanceTypes(search);
        });
    }

    /**
     * Queries for instance types.
     *
     * @param search the instance type search
     * @return the {@link Slice} of {@link InstanceType}s
     */
    @Override
    public Slice<InstanceType> sliceInstanceTypes(@NonNull InstanceTypeSearch search) {
        // A single page, selected by the search's current slice reference.
        return cloudInfoProxy.findInstanceTypes(search);
    }
}
