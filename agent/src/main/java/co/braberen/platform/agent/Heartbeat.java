/*
 * Runs one background thread that reports the running worker ids to the scheduler through
 * notifyAlive and passes each response to the consumer given to start. The thread reads its
 * registration values from AgentContext when it begins. So start must follow a successful
 * registerNode, or the thread ends at once with IllegalStateException. stop interrupts the thread,
 * and the loop ends at its next sleep.
 */
package co.braberen.platform.agent;

import co.braberen.platform.agent.worker.WorkerContainer;
import co.braberen.platform.clients.scheduler.AgentClient;
import co.braberen.platform.clients.scheduler.HeartbeatResponse;

import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
class Heartbeat {

    private static final String HEARTBEAT_THREAD_NAME = "heartbeat";
    private static final Random RANDOM = new Random();

    private final AgentContext agentContext;
    private final AgentClient agentClient;
    private final WorkerContainer workerContainer;

    private Consumer<HeartbeatResponse> responseConsumer;
    /**
     * Stays set after stop, so start cannot be called again once it has run.
     */
    private Thread thread;

    public void start(Consumer<HeartbeatResponse> responseConsumer) {
        if (thread != null) {
            throw new IllegalStateException("Heartbeat has already been started");
        }
        this.responseConsumer = responseConsumer;
        thread = new Thread(this::run);
        thread.setName(HEARTBEAT_THREAD_NAME);
        thread.start();
    }

    /**
     * If the interrupt arrives during notifyAlive rather than during a sleep, the interrupt flag
     * stays set. The next Thread.sleep then throws at once and ends the loop.
     */
    void stop() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    private boolean sleep(long millis) {
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException exInterrupt) {
            return false;
        }
    }

    private void run() {
        int heartbeatIntervalMillis = agentContext.getHeartbeatIntervalMillis();
        String accountId = agentContext.getAccountId();
        String nodeId = agentContext.getNodeId();
        String agentKey = agentContext.getAgentKey();

        // Make it less likely that heartbeats from Agents on the same instance will coincide
        boolean beating = sleep(RANDOM.nextInt(heartbeatIntervalMillis) + 1);

        while (beating) {
            try {
                List<String> workerIds = workerContainer.getRunningWorkerIds();
                HeartbeatResponse response = agentClient.notifyAlive(nodeId, workerIds, agentKey);
                if (responseConsumer != null) {
                    responseConsumer.accept(response);
                }
            } catch (Exception ex) {
                log.warn("|{}| Unable to report heartbeat, will try again at next interval: {}", accountId, ex.getMessage(), ex);
            }
            beating = sleep(heartbeatIntervalMillis);
        }
    }

}
