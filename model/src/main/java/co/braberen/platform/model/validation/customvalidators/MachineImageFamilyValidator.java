/*
 * Runs @AssertTrue checks on a machine image family, comparing its settings with those of its
 * image groups and their images. Group metadata specifications must not contradict the family's,
 * each image's metadata must meet the family specification, each group must share the family OS
 * type, and group names must be unique. Every check reads the family through getTarget, streams a
 * possibly null group list and skips null groups and images.
 */
package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.ImageOsType;
import co.braberen.platform.model.MachineImage;
import co.braberen.platform.model.MachineImageFamily;
import co.braberen.platform.model.MachineImageGroup;
import co.braberen.util.CollectionUtils;
import co.braberen.util.StreamUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.validation.constraints.AssertTrue;

import org.apache.commons.collections4.ListUtils;

public class MachineImageFamilyValidator extends CustomValidator<MachineImageFamily> {

    @AssertTrue(message = "must not contain machine image groups with metadata specification values that conflict" +
            " with family specification")
    private boolean isNoMetadataSpecificationConflicts() {
        if (CollectionUtils.isNullOrEmpty(getTarget().getMetadataSpecification()))
            return true;

        // Null-valued family entries are dropped, which also keeps Collectors.toMap from throwing
        // on them. A key the family lacks never conflicts. Example: family {os: linux} against
        // group {os: windows} fails, while group {arch: x86} passes.
        final Map<String, String> specificationValues = getTarget().getMetadataSpecification().entrySet().stream()
                .filter(e -> e.getValue() != null)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        return StreamUtils.streamOfNullable(getTarget().getImageGroups())
                .filter(Objects::nonNull)
                .map(MachineImageGroup::getMetadataSpecification).filter(Objects::nonNull)
                .map(Map::entrySet).flatMap(Collection::stream)
                .filter(e -> e.getValue() != null)
                .allMatch(e -> {
                    final String familyValue = specificationValues.get(e.getKey());
                    return familyValue == null || familyValue.equals(e.getValue());
                });
    }

    @AssertTrue(message = "must only contain machine images that meet the metadata specification" +
            " defined for the machine image family")
    private boolean isMetadataSpecificationMet() {
        final Map<String, String> specification = getTarget().getMetadataSpecification();

        // A null or empty family specification passes. A null image list inside a group becomes an
        // empty stream, and metadata is judged by MetadataSpecificationUtils.meetsSpecification.
        return CollectionUtils.isNullOrEmpty(specification)
                || StreamUtils.streamOfNullable(getTarget().getImageGroups())
                .filter(Objects::nonNull)
                .map(MachineImageGroup::getImages).flatMap(StreamUtils::streamOfNullable)
                .filter(Objects::nonNull)
                .map(MachineImage::getMetadata)
                .allMatch(metadata -> MetadataSpecificationUtils.meetsSpecification(metadata, specification));
    }

    @AssertTrue(message = "must only contain machine image groups with the same OS type as the family")
    private boolean isSameOsGroups() {
        final ImageOsType osType = getTarget().getOsType();

        // A null family OS type skips the check. A group whose OS type is null fails against a
        // non-null family type, because equals returns false for null.
        return osType == null
                || StreamUtils.streamOfNullable(getTarget().getImageGroups())
                .filter(Objects::nonNull)
                .map(MachineImageGroup::getOsType)
                .allMatch(osType::equals);
    }

    @AssertTrue(message = "must not contain more than one image group with the same name")
    private boolean isGroupNamesUnique() {
        if (CollectionUtils.isNullOrEmpty(getTarget().getImageGroups()))
            return true;

        final List<MachineImageGroup> imageGroups =
                ListUtils.select(getTarget().getImageGroups(), Objects::nonNull);

        // distinct counts null names as one value, so two unnamed groups fail as duplicates.
        return imageGroups.stream()
                .map(MachineImageGroup::getName).distinct().count() == imageGroups.size();
    }

}
