/*
 * Validates objects with the default Bean Validation validator. PathExists is checked on a field
 * that must be a readable and writable directory, and ValidatedBy on a range whose custom
 * validator compares its bounds.
 */
package co.braberen.beanvalidation;

import java.nio.file.AccessMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.constraints.AssertTrue;

import lombok.AllArgsConstructor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.assertj.core.api.Assertions.assertThat;

class BeanValidationTest {

    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

    @AllArgsConstructor
    static class Paths {
        @PathExists(type = PathExists.FileType.DIRECTORY, access = {AccessMode.READ, AccessMode.WRITE})
        Path directory;
    }

    @ValidatedBy(RangeValidator.class)
    @AllArgsConstructor
    static class Range {
        int min;
        int max;
    }

    static class RangeValidator extends CustomValidator<Range> {
        @AssertTrue(message = "min must not exceed max")
        private boolean isOrdered() {
            return getTarget().min <= getTarget().max;
        }
    }

    @Test
    void pathExistsChecksTypeAndAccess(@TempDir Path temp) throws Exception {
        assertThat(VALIDATOR.validate(new Paths(temp))).isEmpty();
        // A missing path gives exactly one violation.
        assertThat(VALIDATOR.validate(new Paths(temp.resolve("missing")))).hasSize(1);
        Path file = Files.createFile(temp.resolve("file"));
        // A regular file fails the DIRECTORY type.
        assertThat(VALIDATOR.validate(new Paths(file))).hasSize(1);
        // r-x------ gives the owner read and execute but not write, so the WRITE check should
        // fail. This needs a POSIX file system.
        Path readOnly = Files.createDirectory(temp.resolve("readonly"),
            PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("r-x------")));
        // root may write anywhere, so the missing access is only seen as another user
        if (!Files.isWritable(readOnly)) {
            assertThat(VALIDATOR.validate(new Paths(readOnly))).hasSize(1);
        }
    }

    @Test
    void validatedByReportsTheCustomValidatorsViolations() {
        assertThat(VALIDATOR.validate(new Range(1, 2))).isEmpty();
        // With min 3 above max 2, exactly one violation, carrying the validator's message, is
        // reported.
        Set<ConstraintViolation<Range>> violations = VALIDATOR.validate(new Range(3, 2));
        assertThat(violations).extracting(ConstraintViolation::getMessage).containsExactly("min must not exceed max");
    }
}
