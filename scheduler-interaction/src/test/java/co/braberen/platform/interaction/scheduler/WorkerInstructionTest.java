/*
 * Checks that a WorkerInstruction holding AccessDelegateDetails comes back equal after
 * commons-lang3 SerializationUtils.clone, which writes it with Java serialization and reads it
 * back. The clone throws if any object it reaches is not serializable.
 */
package co.braberen.platform.interaction.scheduler;

import co.braberen.platform.model.WorkerAction;

import org.apache.commons.lang3.SerializationUtils;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class WorkerInstructionTest {

    @Test
    void anInstructionWithDelegateDetailsSurvivesJavaSerialization() {
        WorkerInstruction instruction = WorkerInstruction.builder().action(WorkerAction.DO_TASK)
                .delegateDetails(AccessDelegateDetails.builder().delegateId("d").secret1("a").secret2("b").build())
                .build();

        assertThat(SerializationUtils.clone(instruction)).isEqualTo(instruction);
    }
}
