package co.braberen.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Utility methods for plain objects
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ObjectUtils {

    /**
     * Does an untyped "unchecked" cast to any type
     */
    @SuppressWarnings("unchecked")
    public static <T> T uncheckedCast(final Object ref) {
        return (T) ref;
    }

    /**
     * Render a numeric value with a binary prefix
     */
    public static String formatBinaryValue(final long value, final char baseUnit) {
        // Negative values also take this branch and print without a prefix.
        if (value < 1024L) {
            return String.format("%d%c", value, baseUnit);
        }
        // z is floor(log2(value)) / 10, the power of 1024 to use. For example, 1536 has highest
        // bit 10, so z = 1 and the output is 1.5 followed by K and the unit.
        int z = (63 - Long.numberOfLeadingZeros(value)) / 10;
        return String.format("%.1f%c%c", (double) value / (1L << (z * 10)), " KMGTPE".charAt(z), baseUnit);
    }
}
