/*
 * Models an attribute source backed by a named external provider, holding its health flag and the
 * attribute definitions it offers, with the source type fixed at EXTERNAL instead of being stored.
 */
package co.braberen.platform.interaction.compute;

import co.braberen.platform.model.AttributeDefinition;

import java.util.List;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder(builderClassName = "Builder")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ExternalAttributeSource implements AttributeSource {

    /**
     * Provider name.
     */
    private String name;

    /**
     * Whether the {@link #name name} provider is healthy.
     */
    private boolean healthy;

    /**
     * Definitions this provider can supply; the list reference is kept as passed, without a null
     * check.
     */
    private List<AttributeDefinition> attributes;

    /**
     * The builder builds through this constructor.
     */
    public ExternalAttributeSource(String name, boolean healthy, List<AttributeDefinition> attributes) {
        this.name = name;
        this.healthy = healthy;
        this.attributes = attributes;
    }

    @Override
    public AttributeSourceType getSourceType() {
        return AttributeSourceType.EXTERNAL;
    }
}
