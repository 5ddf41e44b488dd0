/*
 * Rejects an entity whose id is null with IllegalArgumentException, naming its runtime simple
 * class name in the message; a null entity fails earlier with NullPointerException.
 */
package co.braberen.platform.clients.utils;

import co.braberen.platform.model.Identified;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ValidationUtils {

    public static <T extends Identified> void checkHasId(T entity) {
        if (entity.getId() == null) {
            throw new IllegalArgumentException(
                    String.format("Provided %s has not yet been submitted to the BrabeRen Platform",
                            entity.getClass().getSimpleName()));
        }
    }

}
