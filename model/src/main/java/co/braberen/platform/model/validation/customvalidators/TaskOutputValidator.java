/*
 * Adds two cross-field rules linking a TaskOutput's source to whether directoryName and
 * filePattern are given. Each @AssertTrue method reports its message when it returns false.
 */
package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.TaskOutput;
import co.braberen.platform.model.TaskOutputSource;

import javax.validation.constraints.AssertTrue;

import org.apache.commons.lang3.StringUtils;

public class TaskOutputValidator extends CustomValidator<TaskOutput> {

    @AssertTrue(message = "must have directoryName set if and only if source is OTHER_DIRECTORY")
    private boolean isDirectoryNameSpecifiedWithSourceOtherDirectory() {
        // Both sides must agree, so WORKER_DIRECTORY with directoryName "results" fails, and so
        // does OTHER_DIRECTORY with a blank name.
        return StringUtils.isNotBlank(getTarget().getDirectoryName()) ==
                (getTarget().getSource() == TaskOutputSource.OTHER_DIRECTORY);
    }

    @AssertTrue(message = "must have filePattern set unless source is PROCESS_OUTPUT")
    private boolean isFilePatternSpecifiedUnlessSourceProcessOutput() {
        // Any source other than PROCESS_OUTPUT, null included, needs a non-blank filePattern.
        return getTarget().getSource() == TaskOutputSource.PROCESS_OUTPUT
                || StringUtils.isNotBlank(getTarget().getFilePattern());
    }

}
