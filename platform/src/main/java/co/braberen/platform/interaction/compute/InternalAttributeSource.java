/*
 * Pairs an internal source's type with its attribute definitions; instances come from the builder
 * or the package-private constructor.
 */
package co.braberen.platform.interaction.compute;

import co.braberen.platform.model.AttributeDefinition;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class InternalAttributeSource implements AttributeSource {
    /**
     * Stored instead of fixed, so it stays null unless the builder sets it.
     */
    private AttributeSourceType sourceType;
    private List<AttributeDefinition> attributes;
}
