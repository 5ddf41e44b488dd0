package co.braberen.platform.model;

/**
 * An entity with a human-assigned name.
 */
public interface Named {

    String getName();

}
