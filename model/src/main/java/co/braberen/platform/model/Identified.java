package co.braberen.platform.model;

/**
 * An entity that carries a platform ID.
 */
public interface Identified {

    /**
     * The ID of the entity; null until the platform assigns one.
     */
    String getId();

}
