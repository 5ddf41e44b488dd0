package co.braberen.platform.agent;

import co.braberen.platform.agent.configuration.Schedule;
import co.braberen.util.StreamUtils;

import java.time.LocalDateTime;
import java.time.Period;
import java.time.temporal.TemporalAmount;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronExpression;
import org.springframework.scheduling.support.CronTrigger;

/**
 * Determines if the current time is within a scheduled window, and schedules startup and
 * shutdown tasks
 */
@Slf4j
public class Scheduler {

    // Search window for previous startup and shutdown events
    private static final TemporalAmount SEARCH_FROM = Period.ofWeeks(1);

    private final Schedule schedule;
    private final ThreadPoolTaskScheduler scheduler;

    public Scheduler(Schedule schedule) {
        this.schedule = schedule;
        this.scheduler = createScheduler();
    }

    private static ThreadPoolTaskScheduler createScheduler() {
        var scheduler = new ThreadPoolTaskScheduler();
        // A single thread, so startup and shutdown tasks run one at a time and never overlap.
        scheduler.setPoolSize(1);
        scheduler.setThreadNamePrefix("agent-");
        // The scheduler must be initialized before any task is scheduled on it.
        scheduler.initialize();
        return scheduler;
    }

    // Find the last cron date time before the search end, stepping forward from the search start
    private static LocalDateTime findPreviousFromNow(String cronExpression,
                                                     LocalDateTime searchStart,
                                                     LocalDateTime searchEnd) {
        // If no fire time falls inside the window, searchStart itself is returned. So an
        // expression that fires less than weekly counts as an event exactly one week ago.
        var previous = searchStart;
        LocalDateTime next = searchStart;
        while (next != null && next.isBefore(searchEnd)) {
            previous = next;
            // next() is strictly after its argument and returns null when there is no later time,
            // which ends the loop.
            next = CronExpression.parse(cronExpression).next(next);
        }
        return previous;
    }

    // Find the most recent cron time (if any) defined in a set of startup or shutdown
    // cron expressions
    private static LocalDateTime findMostRecentPrevious(List<String> cronExpressions,
                                                        LocalDateTime searchStart,
                                                        LocalDateTime searchEnd) {
        // An empty or absent list yields LocalDateTime.MIN, which is earlier than any real event.
        return StreamUtils.streamOfNullable(cronExpressions)
            .map(cronExpression -> findPreviousFromNow(cronExpression, searchStart, searchEnd))
            .max(LocalDateTime::compareTo)
            .orElse(LocalDateTime.MIN);
    }

    // Calculate the most recent startup and shutdown cron events, and if the most
    // recent was a startup event then the workers should be started
    public boolean shouldBeStartedNow() {
        var searchEnd = LocalDateTime.now();
        var searchStart = searchEnd.minus(SEARCH_FROM);
        var lastStartup = findMostRecentPrevious(schedule.getStartup(), searchStart, searchEnd);
        var lastShutdown = findMostRecentPrevious(schedule.getShutdown(), searchStart, searchEnd);
        // Ties go to shutdown. For example, with startup at 08:00 and shutdown at 18:00 on
        // weekdays, at Tuesday 12:00 the startup at Tue 08:00 is after the shutdown at Mon 18:00,
        // so this returns true. With no startup expressions it always returns false.
        var shouldBeStarted = lastStartup.isAfter(lastShutdown);
        if (log.isDebugEnabled()) {
            if (lastStartup.isAfter(LocalDateTime.MIN)) {
                log.debug("Last startup event would have been {}", lastStartup);
            } else {
                log.debug("No startup events defined");
            }
            if (lastShutdown.isAfter(LocalDateTime.MIN)) {
                log.debug("Last shutdown event would have been {}", lastShutdown);
            } else {
                log.debug("No shutdown events defined");
            }
            log.debug("Last event indicates that workers {} be started now", shouldBeStarted ? "should" : "should not");
        }
        return shouldBeStarted;
    }

    public void scheduleStartupShutdown(Runnable startup, Runnable shutdown) {
        scheduleTask(startup, schedule.getStartup());
        scheduleTask(shutdown, schedule.getShutdown());
    }

    private void scheduleTask(Runnable task, List<String> cronExpressions) {
        // CronTrigger uses the default time zone, matching LocalDateTime.now() in
        // shouldBeStartedNow. An invalid expression throws here. Each expression schedules the
        // same task separately.
        StreamUtils.streamOfNullable(cronExpressions).forEach(cron -> scheduler.schedule(task, new CronTrigger(cron)));
    }
}
