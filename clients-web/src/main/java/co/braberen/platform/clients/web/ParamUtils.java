/*
 * Helpers that fill a multi-value map of query parameters, skipping blank strings, nulls and empty
 * collections, and then turn such maps into a URI template. toQueryParams for a Search walks its
 * fields through ReflectionUtils and picks one add rule per field by type, flattening ranges and
 * slice references into dotted names. toUriTemplate puts a placeholder for each value and collects
 * the values in matching order for the web client.
 */
package co.braberen.platform.clients.web;

import co.braberen.platform.clients.utils.ReflectionUtils;
import co.braberen.platform.clients.utils.ReflectionUtils.ObjectField;
import co.braberen.platform.interaction.pagination.SliceReference;
import co.braberen.platform.interaction.search.Search;
import co.braberen.platform.model.Range;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriComponentsBuilder;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ParamUtils {

    public static void addIfNotBlank(MultiValueMap<String, String> params,
                                     String name,
                                     String value) {
        // Null, empty and whitespace-only strings are all skipped.
        if (StringUtils.isNotBlank(value)) {
            params.add(name, value);
        }
    }

    public static void addIfNotNull(MultiValueMap<String, String> params,
                                    String name,
                                    Object value) {
        if (value != null) {
            // Any object is sent as its String.valueOf text.
            params.add(name, String.valueOf(value));
        }
    }

    public static void addIfNotEmpty(MultiValueMap<String, String> params,
                                     String name,
                                     Collection<?> value) {
        if (CollectionUtils.isNotEmpty(value)) {
            // Null elements are dropped; the rest go under the same name, so the parameter
            // repeats, e.g. tag=a&tag=b.
            params.addAll(name, value.stream().filter(Objects::nonNull).map(String::valueOf).collect(Collectors.toList()));
        }
    }

    /**
     * Each bound is sent only when set: a range named "price" with min 5 and no max gives only
     * price.min=5.
     */
    public static void addIfNotNull(MultiValueMap<String, String> params, String name, Range<?> value) {
        if (value != null) {
            if (value.getMin() != null) {
                params.add(name + ".min", String.valueOf(value.getMin()));
            }
            if (value.getMax() != null) {
                params.add(name + ".max", String.valueOf(value.getMax()));
            }
        }
    }

    public static MultiValueMap<String, String> toQueryParams(SliceReference sliceReference) {
        final MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        // Size is always sent; the slice id only when present and not blank.
        params.add("size", String.valueOf(sliceReference.getSize()));
        addIfNotBlank(params, "sliceId", sliceReference.getSliceId().orElse(null));
        return params;
    }

    public static MultiValueMap<String, String> toQueryParams(Search search) {
        final List<ObjectField> fields = ReflectionUtils.streamFields(search)
                .collect(Collectors.toList());

        final MultiValueMap<String, String> params = new LinkedMultiValueMap<>();

        for (ObjectField field : fields) {
            final String fieldName = field.getName();

            // The first type check that matches decides the rule, and anything else falls through
            // to addIfNotNull with its String.valueOf text.
            if (field.isAssignableTo(String.class)) {
                addIfNotBlank(params, fieldName, field.getValue(String.class));
            } else if (field.isAssignableTo(Collection.class)) {
                addIfNotEmpty(params, fieldName, field.getValue(Collection.class));
            } else if (field.isAssignableTo(Range.class)) {
                addIfNotNull(params, fieldName, field.getValue(Range.class));
            } else if (field.isAssignableTo(SliceReference.class)) {
                // slice reference is flattened into fixed dotted parameter names
                final SliceReference sliceReference = field.getValue(SliceReference.class);
                if (sliceReference != null) {
                    params.add("sliceReference.size", String.valueOf(sliceReference.getSize()));
                    addIfNotBlank(params, "sliceReference.sliceId", sliceReference.getSliceId().orElse(null));
                }
            } else {
                addIfNotNull(params, fieldName, field.getValue());
            }
        }

        return params;
    }

    /**
     * Builds "/path?name={v}&..." and collects the values in order. The values go to the web
     * client as URI variables, so each is encoded exactly once.
     */
    @SafeVarargs
    public static String toUriTemplate(String path, List<String> values, MultiValueMap<String, String>... params) {
        // Example: path "clients" with params name=a and tag=x,y gives
        // "/clients?name={v}&tag={v}&tag={v}" and appends a, x, y to values; the web client fills
        // the repeated {v} positionally.
        UriComponentsBuilder builder = UriComponentsBuilder.newInstance().pathSegment(path);
        for (MultiValueMap<String, String> map : params) {
            // Placeholders and values are appended in the same callback, so their orders match
            // whatever order the map iterates in; values must be a mutable list.
            map.forEach((name, list) -> list.forEach(value -> {
                builder.queryParam(name, "{v}");
                values.add(value);
            }));
        }
        // Built without encoding, so the {v} placeholders stay intact for later expansion.
        return builder.build().toUriString();
    }
}
