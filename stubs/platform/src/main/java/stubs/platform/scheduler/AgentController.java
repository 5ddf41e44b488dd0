/*
 * Stand-in for the platform's services: not the platform, an in-memory server for running and
 * testing the clients and the agent.
 */
package stubs.platform.scheduler;

import co.braberen.platform.interaction.scheduler.NodeConfirmation;
import co.braberen.platform.interaction.scheduler.NodeRegistration;
import co.braberen.platform.interaction.scheduler.WorkerConfirmation;
import co.braberen.platform.interaction.scheduler.WorkerInstruction;
import co.braberen.platform.model.NodeAction;
import co.braberen.platform.model.TaskStatus;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the platform's services: the scheduler's agent API, which nodes use to register,
 * heartbeat, take node actions and report on their workers' tasks.
 */
@RestController
@RequestMapping("/agent")
public class AgentController {

    private final NodeState nodes;
    private final WorkState work;

    public AgentController(NodeState nodes, WorkState work) {
        this.nodes = nodes;
        this.work = work;
    }

    @PostMapping("/nodes/")
    public NodeConfirmation register(@RequestBody NodeRegistration registration) {
        return nodes.register(registration);
    }

    @PutMapping("/nodes/{nodeId}/workers/")
    public List<WorkerConfirmation> registerWorkers(@PathVariable String nodeId, @RequestParam int total) {
        return nodes.registerWorkers(nodeId, total);
    }

    @DeleteMapping("/nodes/{nodeId}")
    public void unregister(@PathVariable String nodeId) {
        nodes.unregister(nodeId);
    }

    @PutMapping("/nodes/{nodeId}/workers/unregister")
    public void unregisterWorkers(@PathVariable String nodeId, @RequestBody List<String> workerIds) {
        nodes.unregisterWorkers(nodeId, workerIds);
    }

    /**
     * 205 Reset Content tells the node that actions are waiting.
     */
    @PutMapping("/nodes/{nodeId}/alive")
    public ResponseEntity<Void> alive(@PathVariable String nodeId, @RequestBody List<String> workerIds) {
        return ResponseEntity.status(nodes.alive(nodeId) ? HttpStatus.RESET_CONTENT : HttpStatus.OK).build();
    }

    @GetMapping("/nodes/{nodeId}/actions")
    public List<NodeAction> actions(@PathVariable String nodeId) {
        return nodes.takeActions(nodeId);
    }

    @PostMapping("/nodes/{nodeId}/actions")
    public void actionsDone(@PathVariable String nodeId, @RequestParam int succeeded) {
        nodes.actionsDone(nodeId, succeeded);
    }

    /**
     * 200 lets the task carry on; 204 stops it, as for a cancelled task.
     */
    @PutMapping("/workers/{workerId}/task/{taskId}/status/{status}")
    public ResponseEntity<Void> taskStatus(@PathVariable String workerId, @PathVariable String taskId,
                                           @PathVariable TaskStatus status) {
        return ResponseEntity.status(work.updateTaskStatus(workerId, taskId, status)
                ? HttpStatus.OK : HttpStatus.NO_CONTENT).build();
    }

    @PostMapping("/workers/{workerId}/task/{taskId}/done/{status}")
    public WorkerInstruction taskDone(@PathVariable String workerId, @PathVariable String taskId,
                                      @PathVariable TaskStatus status) {
        work.taskDone(workerId, taskId, status);
        return nodes.nextInstruction(workerId);
    }

    @PostMapping("/workers/{workerId}/awake")
    public WorkerInstruction awake(@PathVariable String workerId) {
        return nodes.nextInstruction(workerId);
    }
}
