package co.braberen.platform.clients.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ReflectionUtils {

    /**
     * Every instance field of the target's class and its superclasses, made accessible. Static and
     * synthetic fields are left out.
     */
    public static Stream<ObjectField> streamFields(Object target) {
        final List<ObjectField> fields = new ArrayList<>();
        org.springframework.util.ReflectionUtils.doWithFields(target.getClass(),
                field -> {
                    org.springframework.util.ReflectionUtils.makeAccessible(field);
                    fields.add(new ObjectField(target, field));
                },
                field -> !Modifier.isStatic(field.getModifiers()) && !field.isSynthetic());
        return fields.stream();
    }

    /**
     * A field bound to the object it is read from.
     */
    public static final class ObjectField {

        private final Object target;
        private final Field field;

        private ObjectField(Object target, Field field) {
            this.target = target;
            this.field = field;
        }

        public String getName() {
            return field.getName();
        }

        /**
         * Tests the declared type of the field, so it also answers for a null value.
         */
        public boolean isAssignableTo(Class<?> type) {
            return type.isAssignableFrom(field.getType());
        }

        public <T> T getValue(Class<T> type) {
            return type.cast(getValue());
        }

        public Object getValue() {
            return org.springframework.util.ReflectionUtils.getField(field, target);
        }

    }

}
