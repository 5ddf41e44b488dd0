package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.ImageOsType;
import co.braberen.platform.model.MachineImage;
import co.braberen.platform.model.MachineImageGroup;
import co.braberen.util.CollectionUtils;
import co.braberen.util.StreamUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.constraints.AssertTrue;

/**
 * Checks images against the group's metadata specification and OS type, and rejects images whose
 * provider, region and instance type overlap.
 */
public class MachineImageGroupValidator extends CustomValidator<MachineImageGroup> {

    /**
     * Check for conflicting region and instance type combinations in image specifications.
     *
     * @param images images to check
     * @return true if no duplication of region and instance type combinations was found, false otherwise
     */
    private static boolean checkForDuplicateInstanceTypes(List<MachineImage> images) {
        // Images from different providers never conflict, so each provider's images are checked
        // separately. Null images are left to the element constraint, as in the other checks.
        // groupingBy throws NullPointerException if an image's provider is null.
        return images.stream().filter(Objects::nonNull).collect(Collectors.groupingBy(MachineImage::getProvider))
                .values().stream().allMatch(MachineImageGroupValidator::checkForDuplicateProviderInstanceTypes);
    }

    /**
     * Check for conflicting region and instance type combinations in image specifications for a given Cloud Provider.
     *
     * @param images images to check for
     * @return true if no duplication of region and instance type combinations was found, false otherwise
     */
    private static boolean checkForDuplicateProviderInstanceTypes(List<MachineImage> images) {
        // An empty region list means the default region, and an empty instance type list means the
        // default instance type. Each of the four combinations is tracked separately, and an
        // overlap is only found inside the same combination.
        boolean defaultRegionDefaultInstanceTypeSet = false;
        Set<String> regionsWithDefaultInstanceType = new HashSet<>();
        Set<String> defaultRegionInstanceTypes = new HashSet<>();
        Map<String, Set<String>> regionInstanceTypes = new HashMap<>();

        for (MachineImage image : images) {
            final boolean defaultRegion = CollectionUtils.isNullOrEmpty(image.getRegions());
            final boolean defaultInstanceType = CollectionUtils.isNullOrEmpty(image.getSupportedInstanceTypes());

            if (defaultRegion) {
                if (defaultInstanceType) {
                    // Only one image per provider may cover both the default region and the
                    // default instance type.
                    if (defaultRegionDefaultInstanceTypeSet)
                        return false;

                    defaultRegionDefaultInstanceTypeSet = true;

                } else {
                    for (String instanceType : image.getSupportedInstanceTypes()) {
                        // Repeating an instance type within one image's own list also fails here.
                        if (!defaultRegionInstanceTypes.add(instanceType))
                            return false;
                    }
                }

            } else {
                if (defaultInstanceType) {
                    for (String region : image.getRegions()) {
                        if (!regionsWithDefaultInstanceType.add(region))
                            return false;
                    }

                } else {
                    for (String region : image.getRegions()) {
                        for (String instanceType : image.getSupportedInstanceTypes()) {
                            // Image A with regions [eu] and types [a, b], and image B with regions
                            // [eu, us] and types [b], both claim (eu, b), so the check fails.
                            if (!regionInstanceTypes.computeIfAbsent(region, k -> new HashSet<>())
                                    .add(instanceType)) {
                                return false;
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    @AssertTrue(message = "must only contain machine images that meet the metadata specification" +
            " defined for the machine image group")
    private boolean isMetadataSpecificationMet() {
        final Map<String, String> specification = getTarget().getMetadataSpecification();

        // Images are checked against the group's own specification. Images with null or empty
        // metadata fail any non-empty specification.
        return CollectionUtils.isNullOrEmpty(specification)
                || StreamUtils.streamOfNullable(getTarget().getImages())
                .filter(Objects::nonNull)
                .map(MachineImage::getMetadata)
                .allMatch(metadata -> MetadataSpecificationUtils.meetsSpecification(metadata, specification));
    }

    @AssertTrue(message = "must only contain machine images with the same OS type as the group")
    private boolean isSameOsImages() {
        final ImageOsType osType = getTarget().getOsType();

        // A null group OS type accepts any images. An image with a null OS type fails a non-null
        // group OS type.
        return osType == null
                || StreamUtils.streamOfNullable(getTarget().getImages())
                .filter(Objects::nonNull)
                .map(MachineImage::getOsType)
                .allMatch(osType::equals);
    }

    @AssertTrue(message = "must not contain duplicate images for the same provider, region and instanceType combination")
    private boolean isNoConflictingImages() {
        return CollectionUtils.isNullOrEmpty(getTarget().getImages())
                || checkForDuplicateInstanceTypes(getTarget().getImages());
    }

}
