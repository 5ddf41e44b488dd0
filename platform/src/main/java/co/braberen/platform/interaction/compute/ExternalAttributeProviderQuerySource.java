package co.braberen.platform.interaction.compute;

import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * {@link ExternalAttributeProviderQuery} Source.
 */
@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ExternalAttributeProviderQuerySource {
    /**
     * An optional identifier of the source.
     */
    private String id;

    /**
     * An <b>unstructured</b> object that describes the source to query.
     */
    private Map<String, Object> source;

    /**
     * An (optional) <b>unstructured</b> object that describes the source machine image template.
     */
    private Map<String, Object> image;
}
