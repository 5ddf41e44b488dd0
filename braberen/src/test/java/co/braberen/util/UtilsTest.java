/*
 * Exercises the shared utilities with small worked inputs: collection lookups and splits, set
 * collectors, running every action while gathering failures, cause unwrapping, Base64 and
 * serialization round trips, and binary size formatting.
 */
package co.braberen.util;

import co.braberen.AggregateException;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class UtilsTest {

    @Test
    void collectionHelpers() {
        assertThat(CollectionUtils.isNullOrEmpty((List<?>) null)).isTrue();
        // 3 fails the predicate and 4 passes, so the first match is 4.
        assertThat(CollectionUtils.findFirst(List.of(3, 4), i -> i > 3)).contains(4);
        assertThat(CollectionUtils.findLast(List.of(1, 2))).contains(2);
        // Evens 2 and 4 go to the selected list and odds 1 and 3 to the deselected one, each in
        // input order.
        CollectionUtils.SplitResult<Integer> split = CollectionUtils.splitList(List.of(1, 2, 3, 4), i -> i % 2 == 0);
        assertThat(split.getSelected()).containsExactly(2, 4);
        assertThat(split.getDeselected()).containsExactly(1, 3);
        assertThat(CollectionUtils.convertMapValues(Map.of("a", 1), i -> i * 2)).containsEntry("a", 2);
        assertThat(CollectionUtils.findNullableMapValue(null, "a")).isEmpty();
    }

    @Test
    void collectors() {
        assertThat(Stream.of(Set.of(1, 2, 3), Set.of(2, 3, 4)).collect(Collectors.toIntersection()))
            .containsExactlyInAnyOrder(2, 3);
        assertThat(Stream.of(Set.of(1), Set.of(2)).collect(Collectors.toUnion())).containsExactlyInAnyOrder(1, 2);
        // The JDK toMap collector throws on a null value, so this collector must keep "a" mapped
        // to null.
        Map<String, String> withNulls = Stream.of("a", "b")
            .collect(Collectors.toMapWithNulls(s -> s, s -> s.equals("a") ? null : s));
        assertThat(withNulls).containsEntry("a", null).containsEntry("b", "b");
        // isEqualTo(3) compares with an Integer, so a collector yielding a Long 3 would not pass.
        assertThat(Stream.of(1, 2, 3).collect(Collectors.countingInt())).isEqualTo(3);
    }

    @Test
    void executeAllRunsEveryActionAndAggregatesFailures() {
        List<Integer> ran = new ArrayList<>();
        // Actions 1 and 3 throw and 2 does not, which gives two inner failures; the root cause
        // checked is the first of them.
        assertThatThrownBy(() -> FunctionUtils.executeAll(List.of(1, 2, 3), i -> {
            ran.add(i);
            if (i != 2) {
                throw new IllegalStateException("failed " + i);
            }
        }))
            .isInstanceOf(AggregateException.class)
            .satisfies(ex -> assertThat(((AggregateException) ex).getInnerExceptions()).hasSize(2))
            .hasRootCauseMessage("failed 1");
        // All three ran, so the failure of 1 did not stop the later actions.
        assertThat(ran).containsExactly(1, 2, 3);
        assertThat(FunctionUtils.executeQuietly(() -> { throw new Exception("x"); })).isPresent();
        assertThat(ExceptionUtils.unwrapUntil(new RuntimeException(new IllegalStateException("in")),
            IllegalStateException.class)).hasValueSatisfying(ex -> assertThat(ex).hasMessage("in"));
    }

    @Test
    void base64AndSerializationRoundTrips() {
        assertThat(Base64Utils.decode(Base64Utils.encode("héllo?>"))).isEqualTo("héllo?>");
        // The three bytes of "??>" encode to "Pz8+" in the standard alphabet, so the encoder must
        // use other characters for these values and add no padding.
        assertThat(Base64Utils.encode("??>")).doesNotContain("=", "+", "/");
        Sample sample = new Sample("name", 7);
        assertThat(Base64Utils.<Sample>deserialize(Base64Utils.serialize(sample))).isEqualTo(sample);
        assertThat(Base64Utils.fromJson(Base64Utils.toJson(sample), Sample.class)).isEqualTo(sample);
        assertThat(SerializationUtils.fromJson(SerializationUtils.toJson(sample), Sample.class)).isEqualTo(sample);
        // ISO-8859-1 maps each char below 256 to one byte, so the round trip holds only if the
        // serialized string keeps every char in that range.
        assertThat(SerializationUtils.<Sample>deserialize(new ByteArrayInputStream(
            SerializationUtils.serialize(sample).getBytes(StandardCharsets.ISO_8859_1)))).isEqualTo(sample);
        // 1536 / 1024 = 1.5, so a kilobyte here is 1024 bytes.
        assertThat(ObjectUtils.formatBinaryValue(1536, BinaryUnit.BYTE)).isEqualTo("1.5KB");
    }

    @lombok.Data
    @lombok.NoArgsConstructor
    @lombok.AllArgsConstructor
    static class Sample implements Serializable {
        private static final long serialVersionUID = 1L;
        private String name;
        private int size;
    }
}
