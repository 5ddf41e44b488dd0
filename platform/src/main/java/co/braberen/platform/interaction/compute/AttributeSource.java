package co.braberen.platform.interaction.compute;

import co.braberen.platform.model.AttributeDefinition;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * A source of attributes for compute source selection.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "type")
public interface AttributeSource {

    AttributeSourceType getSourceType();

    List<AttributeDefinition> getAttributes();
}
