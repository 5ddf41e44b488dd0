package co.braberen.platform.clients.scheduler;

/**
 * Heartbeat outcome, chosen from the HTTP status the service returns.
 */
public enum HeartbeatResponse {
    OK,
    FAILED,
    ACTION_WAITING
}
