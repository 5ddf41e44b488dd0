package co.braberen.platform.interaction.objectstore;

/**
 * The kind of an {@link ObjectPath}.
 */
public enum ObjectPathType {

    /**
     * A single object, named in full.
     */
    FILE,

    /**
     * All objects under the path followed by '/'.
     */
    FOLDER,

    /**
     * All objects whose names start with the path.
     */
    FILE_PREFIX

}
