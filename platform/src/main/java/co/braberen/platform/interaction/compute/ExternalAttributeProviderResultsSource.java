package co.braberen.platform.interaction.compute;

import co.braberen.platform.model.AttributeValue;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * The attribute values an external attribute provider found for one
 * {@link ExternalAttributeProviderQuerySource}.
 */
@Data
public class ExternalAttributeProviderResultsSource {
    /**
     * The id of the query source answered.
     */
    private String id;

    /**
     * The attribute values of the source.
     */
    private List<@NotNull @Valid AttributeValue<?>> attributes;
}
