// Stand-in for the platform's services (in memory), not the platform itself.
package stubs.platform.cloudinfo;

import co.braberen.platform.interaction.cloudinfo.InstanceType;
import co.braberen.platform.interaction.cloudinfo.Region;
import co.braberen.platform.interaction.cloudinfo.SubRegion;
import co.braberen.platform.interaction.pagination.Slice;
import co.braberen.platform.model.CloudProvider;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the platform's services: cloud info. It holds the small set of regions,
 * sub-regions and instance types below and searches them in slices, filtered by the providers
 * and regions asked for, sorted by the sort field and direction, and never larger than
 * stubs.platform.cloud-info.max-slice-size.
 */
@RestController
@RequestMapping("/cloudInfo")
public class CloudInfoController {

    private static final List<SubRegion> SUB_REGIONS = List.of(
            subRegion(CloudProvider.AWS, "us-east-1", "us-east-1a"),
            subRegion(CloudProvider.AWS, "us-east-1", "us-east-1b"),
            subRegion(CloudProvider.AWS, "eu-west-1", "eu-west-1a"),
            subRegion(CloudProvider.AZURE, "West Europe", "West Europe 1"),
            subRegion(CloudProvider.AZURE, "East US", "East US 1"),
            subRegion(CloudProvider.GOOGLE, "europe-west1", "europe-west1-b"));

    private static final List<Region> REGIONS = SUB_REGIONS.stream()
            .map(s -> Region.builder().provider(s.getProvider()).name(s.getRegion()).build())
            .distinct()
            .collect(Collectors.toList());

    private static final List<InstanceType> INSTANCE_TYPES = REGIONS.stream()
            .flatMap(r -> Stream.of("small", "large").map(size -> InstanceType.builder()
                    .provider(r.getProvider()).region(r.getName()).name(r.getProvider() + "-" + size).build()))
            .collect(Collectors.toList());

    private final int maxSliceSize;

    public CloudInfoController(@Value("${stubs.platform.cloud-info.max-slice-size:1000}") int maxSliceSize) {
        this.maxSliceSize = maxSliceSize;
    }

    @GetMapping("/regions")
    public Slice<Region> regions(@RequestParam MultiValueMap<String, String> params) {
        return slice(REGIONS, params, Region::getProvider, Region::getName,
                Map.of("provider", r -> r.getProvider().name(), "name", Region::getName));
    }

    @GetMapping("/subRegions")
    public Slice<SubRegion> subRegions(@RequestParam MultiValueMap<String, String> params) {
        return slice(SUB_REGIONS, params, SubRegion::getProvider, SubRegion::getRegion,
                Map.of("provider", s -> s.getProvider().name(), "region", SubRegion::getRegion, "name", SubRegion::getName));
    }

    @GetMapping("/instanceTypes")
    public Slice<InstanceType> instanceTypes(@RequestParam MultiValueMap<String, String> params) {
        return slice(INSTANCE_TYPES, params, InstanceType::getProvider, InstanceType::getRegion,
                Map.of("provider", t -> t.getProvider().name(), "region", InstanceType::getRegion, "name", InstanceType::getName));
    }

    /**
     * The slice id is the offset of the slice's first item in the sorted, filtered list.
     */
    private <T> Slice<T> slice(List<T> all, MultiValueMap<String, String> params, Function<T, CloudProvider> provider,
                               Function<T, String> region, Map<String, Function<T, String>> sortKeys) {
        final List<String> providers = params.getOrDefault("providers", List.of());
        final List<String> regions = params.getOrDefault("regions", List.of());
        Comparator<T> order = Comparator.comparing(sortKeys.getOrDefault(
                Objects.requireNonNullElse(params.getFirst("sortField"), "name"), sortKeys.get("name")));
        if ("DESCENDING".equals(params.getFirst("sortDirection"))) {
            order = order.reversed();
        }
        final List<T> found = all.stream()
                .filter(t -> providers.isEmpty() || providers.contains(provider.apply(t).name()))
                .filter(t -> regions.isEmpty() || regions.contains(region.apply(t)))
                .sorted(order)
                .collect(Collectors.toList());
        final int from = Integer.parseInt(Objects.requireNonNullElse(params.getFirst("sliceReference.sliceId"), "0"));
        final int size = Math.min(maxSliceSize,
                Integer.parseInt(Objects.requireNonNullElse(params.getFirst("sliceReference.size"), "1000")));
        final int to = Math.min(found.size(), from + size);
        return Slice.of(found.subList(Math.min(from, to), to), to < found.size() ? String.valueOf(to) : null);
    }

    private static SubRegion subRegion(CloudProvider provider, String region, String name) {
        return SubRegion.builder().provider(provider).region(region).name(name).build();
    }
}
