package co.braberen.platform.interaction.images;

import co.braberen.platform.model.ImageOsType;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Criteria of a machine image family search, sent as the JSON body; unset fields don't filter.
 */
@Data
@Builder(builderClassName = "Builder")
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class MachineImageFamilySearch {

    private String namespace;

    private String name;

    private ImageOsType osType;
}
