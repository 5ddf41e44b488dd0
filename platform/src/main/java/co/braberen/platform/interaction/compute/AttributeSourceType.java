package co.braberen.platform.interaction.compute;

/**
 * The kind of an {@link AttributeSource}.
 */
public enum AttributeSourceType {

    /**
     * Attributes held by the platform.
     */
    INTERNAL,

    /**
     * Attributes supplied by an external attribute provider.
     */
    EXTERNAL
}
