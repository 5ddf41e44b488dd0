package co.braberen.platform.interaction.compute;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * External attribute provider query.
 */
@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ExternalAttributeProviderQuery {

    /**
     * The Names of the attributes which values are being requested.
     */
    private List<String> attributes;

    /**
     * Description of the sources whose values are being requested.
     */
    private List<ExternalAttributeProviderQuerySource> sources;
}
