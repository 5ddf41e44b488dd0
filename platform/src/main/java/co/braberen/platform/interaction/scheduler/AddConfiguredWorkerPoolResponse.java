/*
 * Returns the result of adding a configured worker pool, pairing the pool with a worker pool
 * token. It is built through the Lombok builder.
 */
package co.braberen.platform.interaction.scheduler;

import co.braberen.platform.model.ConfiguredWorkerPool;
import co.braberen.platform.model.WorkerPoolToken;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder(builderClassName = "Builder")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class AddConfiguredWorkerPoolResponse {

    private ConfiguredWorkerPool workerPool;

    private WorkerPoolToken token;
}
