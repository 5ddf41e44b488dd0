package co.braberen.platform.interaction.compute;

import java.util.List;

import lombok.Data;

/**
 * Registration of an external attribute provider.
 */
@Data
public class ExternalAttributeProviderRegistration {
    /**
     * Provider name.
     */
    private String providerName;

    /**
     * Maximum number of sources in a {@link ExternalAttributeProviderQuery#sources }
     * request that this provider can accept.
     */
    private int maxSourcesPerRequest;

    /**
     * Attributes that can be fulfilled by this provider.
     */
    private List<ExternalAttributeDefinition> attributes;
}
