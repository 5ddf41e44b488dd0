/*
 * Checks lists of elements that each carry a name and an optional name of another element they
 * depend on, both read through the two getter functions given to the constructor. One check
 * confirms that every non-blank dependency names an element in the same list, and the other
 * follows each dependency chain to find loops. The two checks are independent, need no call order
 * and share no state beyond the two functions.
 */
package co.braberen.platform.model.validation.customvalidators;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class used in validations of objects with name and dependentOn properties.
 */
public class DependentOnValidationHelper<T> {

    private final Function<T, String> nameProperty;
    private final Function<T, String> dependentOnProperty;

    public DependentOnValidationHelper(@NonNull Function<T, String> nameProperty,
                                       @NonNull Function<T, String> dependentOnProperty) {
        this.nameProperty = nameProperty;
        this.dependentOnProperty = dependentOnProperty;
    }

    /**
     * Blank names are left out of the set and blank dependencies are skipped, so an element with
     * no dependency always passes and an empty list returns true.
     */
    public boolean isAllNonNullDependentOnNamesPresent(@NonNull List<T> elements) {
        final Set<String> names = elements.stream()
                .map(nameProperty)
                .filter(Predicate.not(StringUtils::isBlank))
                .collect(Collectors.toSet());

        return elements.stream()
                .map(dependentOnProperty)
                .filter(Predicate.not(StringUtils::isBlank))
                .allMatch(names::contains);
    }

    public boolean isNoCyclicDependencies(@NonNull List<T> elements) {
        // Elements with a blank name or a blank dependency are dropped first; Collectors.toMap
        // throws IllegalStateException if two remaining elements share a name.
        final Map<String, String> nameDependencies = elements.stream()
                .filter(element -> StringUtils.isNotBlank(nameProperty.apply(element)))
                .filter(element -> StringUtils.isNotBlank(dependentOnProperty.apply(element)))
                .collect(Collectors.toMap(nameProperty, dependentOnProperty));

        return nameDependencies.keySet().stream()
                .noneMatch(name -> cyclicDependencyFound(name, nameDependencies));
    }

    /**
     * Follows name to dependency until a name has no map entry, such as a dependency that is not
     * itself a key. Reaching a name a second time means a loop. Example: a->b, b->a visits a, then
     * b, then a again and returns true, while a->b with b unmapped ends at null and returns false.
     */
    private boolean cyclicDependencyFound(String name, Map<String, String> nameDependencies) {
        final Set<String> visitedNames = new HashSet<>();

        String currentName = name;

        while (currentName != null) {
            if (!visitedNames.add(currentName))
                return true;

            currentName = nameDependencies.get(currentName);
        }

        return false;
    }

}
