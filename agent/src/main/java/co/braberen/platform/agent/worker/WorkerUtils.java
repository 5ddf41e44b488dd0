/*
 * Helpers for worker setup: taking the trailing part of a worker ID after its last colon, and
 * computing how many workers a node should run from its target and vCPU count.
 */
package co.braberen.platform.agent.worker;

import co.braberen.platform.model.NodeWorkerTarget;

import lombok.experimental.UtilityClass;

@UtilityClass
public class WorkerUtils {

    /**
     * Return the worker number extracted from a worker ID.
     */
    public static String extractWorkerNumberFromId(String workerId) {
        // lastIndexOf gives -1 when there is no colon, so i is 0 and the ID is rejected; "node:3"
        // gives i=5 and returns "3", and a trailing colon returns an empty string.
        int i = workerId.lastIndexOf(':') + 1;
        if (i > 0) {
            return workerId.substring(i);
        } else {
            throw new IllegalArgumentException("Invalid worker ID: " + workerId);
        }
    }

    public static int calculateTargetWorkerCount(NodeWorkerTarget nodeWorkerTarget,
                                                 Double vcpus) {
        // No target means no workers are wanted.
        if (nodeWorkerTarget == null) {
            return 0;
        }
        switch (nodeWorkerTarget.getTargetType()) {
            case PER_NODE:
                // intValue drops any fraction, for example 2.7 becomes 2.
                return nodeWorkerTarget.getTargetCount().intValue();
            case PER_VCPU:
                return calculateWorkersPerVcpu(nodeWorkerTarget.getTargetCount(), vcpus);
            default:
                throw new IllegalArgumentException(
                        "Unrecognised node worker target type: " + nodeWorkerTarget.getTargetType());
        }
    }

    private static int calculateWorkersPerVcpu(double targetCount, Double vcpus) {
        if (vcpus != null) {
            // Rounds up so fractional results still get a worker; for example, 0.5 per vCPU with 3
            // vCPUs gives 1.5, which becomes 2.
            return (int) Math.ceil(targetCount * vcpus);
        }
        throw new IllegalStateException("Unable to calculate target worker count per vcpu as vcpus property is not specified");
    }

}
