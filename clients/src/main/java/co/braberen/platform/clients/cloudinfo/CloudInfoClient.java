package co.braberen.platform.clients.cloudinfo;

import co.braberen.platform.interaction.cloudinfo.InstanceType;
import co.braberen.platform.interaction.cloudinfo.InstanceTypeSearch;
import co.braberen.platform.interaction.cloudinfo.Region;
import co.braberen.platform.interaction.cloudinfo.RegionSearch;
import co.braberen.platform.interaction.cloudinfo.SubRegion;
import co.braberen.platform.interaction.cloudinfo.SubRegionSearch;
import co.braberen.platform.interaction.pagination.Slice;

import java.util.List;
import java.util.stream.Stream;

/**
 * Interface for the Cloud Info client.
 */
public interface CloudInfoClient {

    /**
     * Queries for cloud regions.
     *
     * @param search the region search
     * @return the list of {@link Region}s
     */
    List<Region> findRegions(RegionSearch search);

    /**
     * Queries for cloud regions.
     *
     * @param search the region search
     * @return the {@link Stream} of {@link Region}s
     */
    Stream<Region> streamRegions(RegionSearch search);

    /**
     * Queries for cloud regions.
     *
     * @param search the region search
     * @return the {@link co.braberen.platform.interaction.pagination.Slice} of {@link Region}s
     */
    Slice<Region> sliceRegions(RegionSearch search);

    /**
     * Queries for cloud sub-regions.
     *
     * @param search the sub-region search
     * @return the list of {@link SubRegion}s
     */
    List<SubRegion> findSubRegions(SubRegionSearch search);

    /**
     * Queries for cloud sub-regions.
     *
     * @param search the sub-region search
     * @return the {@link Stream} of {@link SubRegion}s
     */
    Stream<SubRegion> streamSubRegions(SubRegionSearch search);

    /**
     * Queries for cloud sub-regions.
     *
     * @param search the sub-region search
     * @return the {@link co.braberen.platform.interaction.pagination.Slice} of {@link SubRegion}s
     */
    Slice<SubRegion> sliceSubRegions(SubRegionSearch search);

    /**
     * Queries for instance types.
     *
     * @param search the instance type search
     * @return the list of {@link InstanceType}s
     */
    List<InstanceType> findInstanceTypes(InstanceTypeSearch search);

    /**
     * Queries for instance types.
     *
     * @param search the instance type search
     * @return the {@link Stream} of {@link InstanceType}s
     */
    Stream<InstanceType> streamInstanceTypes(InstanceTypeSearch search);

    /**
     * Queries for instance types.
     *
     * @param search the instance type search
     * @return the {@link co.braberen.platform.interaction.pagination.Slice} of {@link InstanceType}s
     */
    Slice<InstanceType> sliceInstanceTypes(InstanceTypeSearch search);
}
