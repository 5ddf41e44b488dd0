package co.braberen.platform.interaction.objectstore;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An object path in a namespace: a file, a file prefix or a folder.
 */
@Data
@Builder(builderClassName = "Builder")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ObjectPath {

    /**
     * The path: an object name, a name prefix or a folder name (without a trailing '/').
     */
    private String name;

    /**
     * The kind of path.
     */
    private ObjectPathType type;

}
