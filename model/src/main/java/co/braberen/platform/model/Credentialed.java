package co.braberen.platform.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * An object that uses keyring credentials, named '{keyring name}/{credential name}'.
 */
public interface Credentialed {

    /**
     * The names of the credentials used. Derived from other properties, so it is kept out of JSON.
     */
    @JsonIgnore
    Set<String> getCredentials();

    /**
     * The credentials of the object if it is {@link Credentialed}, else an empty set.
     */
    static Set<String> tryGetCredentials(Object o) {
        return o instanceof Credentialed ? ((Credentialed) o).getCredentials() : Collections.emptySet();
    }

    /**
     * The union of the credentials of the given objects; empty for a null collection.
     */
    static Set<String> combineCredentials(Collection<?> objects) {
        if (objects == null)
            return Collections.emptySet();

        return objects.stream()
                .flatMap(o -> tryGetCredentials(o).stream())
                .collect(Collectors.toSet());
    }

}
