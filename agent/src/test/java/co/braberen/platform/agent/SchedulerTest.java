/*
 * Builds a Scheduler from an enabled Schedule whose startup and shutdown lists hold daily cron
 * expressions set relative to now. It checks that shouldBeStartedNow follows the most recent past
 * event and that a null list counts as no events.
 */
package co.braberen.platform.agent;

import co.braberen.platform.agent.configuration.Schedule;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatCode;

class SchedulerTest {

    private static String dailyAt(LocalDateTime time) {
        // Six-field cron, with seconds first, that fires daily at that hour and minute. For 14:05
        // it gives "0 5 14 * * *". Near midnight, minusHours still yields a daily time whose
        // latest occurrence was that many hours ago.
        return String.format("0 %d %d * * *", time.getMinute(), time.getHour());
    }

    private static Scheduler scheduler(List<String> startup, List<String> shutdown) {
        var schedule = new Schedule();
        schedule.setEnabled(true);
        schedule.setStartup(startup);
        schedule.setShutdown(shutdown);
        return new Scheduler(schedule);
    }

    @Test
    void startsNowOnlyWhenTheLatestPastEventIsAStartup() {
        var now = LocalDateTime.now();
        var twoHoursAgo = List.of(dailyAt(now.minusHours(2)));
        var oneHourAgo = List.of(dailyAt(now.minusHours(1)));

        // A startup two hours ago followed by a shutdown one hour ago makes the shutdown the
        // latest event, so the result is false. Swapping the two lists gives true.
        assertThat(scheduler(twoHoursAgo, oneHourAgo).shouldBeStartedNow()).isFalse();
        assertThat(scheduler(oneHourAgo, twoHoursAgo).shouldBeStartedNow()).isTrue();
    }

    @Test
    void anAbsentListCountsAsNoEvents() {
        var oneHourAgo = List.of(dailyAt(LocalDateTime.now().minusHours(1)));

        // With no shutdown events, the startup an hour ago decides. With no startup events,
        // nothing calls for starting.
        assertThat(scheduler(oneHourAgo, null).shouldBeStartedNow()).isTrue();
        assertThat(scheduler(null, oneHourAgo).shouldBeStartedNow()).isFalse();
        // Scheduling with a null shutdown list must not throw; both callbacks do nothing.
        assertThatCode(() -> scheduler(oneHourAgo, null).scheduleStartupShutdown(() -> { }, () -> { }))
                .doesNotThrowAnyException();
    }
}
