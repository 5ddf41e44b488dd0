/*
 * Two threads block on a closed event until set releases both. After reset, a new waiter blocks
 * again and only an interrupt ends its wait.
 */
package co.braberen.concurrent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class ManualResetEventTest {

    @Test
    void waitIsReleasedBySetAndHeldAfterReset() throws Exception {
        ManualResetEvent event = new ManualResetEvent(false);
        CountDownLatch passed = new CountDownLatch(2);
        Runnable waiter = () -> {
            try {
                event.waitOne();
                passed.countDown();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        };
        new Thread(waiter).start();
        new Thread(waiter).start();
        // Neither waiter may pass within 200 ms while the event is closed.
        assertThat(passed.await(200, TimeUnit.MILLISECONDS)).isFalse();
        event.set();
        assertThat(passed.await(5, TimeUnit.SECONDS)).isTrue();

        event.reset();
        Thread held = new Thread(waiter);
        held.start();
        // join returns after 200 ms with the thread still blocked in waitOne.
        held.join(200);
        assertThat(held.isAlive()).isTrue();
        // The interrupt makes waitOne throw, so the waiter ends without counting down.
        held.interrupt();
        held.join(5000);
        assertThat(held.isAlive()).isFalse();
    }
}
