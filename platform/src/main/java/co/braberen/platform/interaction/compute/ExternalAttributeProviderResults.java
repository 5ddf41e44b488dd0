package co.braberen.platform.interaction.compute;

import java.time.Instant;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * External attribute provider query results.
 */
@Data
public class ExternalAttributeProviderResults {
    /**
     * Attributes per source.
     */
    private List<@NotNull @Valid ExternalAttributeProviderResultsSource> sources;

    /**
     * Expiry time of the attribute values; may be null.
     */
    private Instant expires;
}
