package co.braberen.platform.clients.objectstore;

import co.braberen.concurrent.ManualResetEvent;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Hands out elements round-robin across several queues: each getNext takes one element from the
 * current queue and moves on to the next. All ring state is guarded by sync, and dataPresent is
 * set exactly while the ring holds at least one queue.
 */
@Slf4j
class BlockingQueueRing<E> {

    /**
     * Represents a queue and, ultimately, the linked-list node in the ring.
     *
     * @param <E> The queue element type
     */
    private static class QueueNode<E> {

        /**
         * Unique identifier for the queue.
         */
        private Object id;

        /**
         * The queue itself.
         */
        private Queue<E> queue;

        /**
         * Reference to the next node in the ring.
         */
        private QueueNode<E> next;

        /**
         * Reference to the previous node in the ring.
         */
        private QueueNode<E> previous;
    }

    /**
     * Reference to the node to return the next element from.
     */
    private QueueNode<E> next;

    /**
     * Reference to the last node in the ring (used by add/remove operations).
     */
    private QueueNode<E> last;

    /**
     * Used to notify waiting threads that data is now available.
     */
    private final ManualResetEvent dataPresent;

    /**
     * Object to synchronise on.
     */
    private final Object sync;

    /**
     * Create a ring queue.
     */
    BlockingQueueRing() {
        this.next = null;
        this.last = null;
        this.dataPresent = new ManualResetEvent(false);
        this.sync = new Object();
    }

    /**
     * Indicate whether there are any queues still in the ring.
     *
     * @return If <code>true</code>, there are no queues in the ring.
     */
    boolean isEmpty() {
        synchronized (sync) {
            return next == null;
        }
    }

    /**
     * Retrieve the next element in the sequence. If the ring is empty, this
     * method will block until a new element is added.
     *
     * @return The next element
     * @throws InterruptedException if the thread waiting on data was
     * interrupted
     */
    E getNext() throws InterruptedException {
        // waitOne only says a queue existed; another thread may drain or remove it first, so the
        // loop re-checks under the lock and waits again if needed.
        while (true) {
            dataPresent.waitOne();

            E element = null;

            synchronized (sync) {
                final QueueNode<E> node = getNextQueueNode();
                if (node != null) {
                    // Elements must be non-null, because a null from poll is read as an exhausted
                    // queue and drops the node. Exhausted queues are only dropped when reached, so
                    // isEmpty can be false while no elements remain.
                    element = node.queue.poll();
                    if (element != null) {
                        return element;
                    }

                    // The queue for this node is empty, so remove it from the
                    // ring
                    removeQueueNode(node);
                }
            }
        }
    }

    /**
     * Create a new queue.
     *
     * @param id       Queue id
     * @param elements Elements for the queue
     */
    void createQueue(@NonNull Object id, @NonNull Collection<E> elements) {
        log.trace("Create queue [queueId: {}, size: {}]", id.toString(), elements.size());
        final QueueNode<E> newNode = new QueueNode<>();
        // The elements are copied, so later changes to the caller's collection do not reach the
        // ring.
        newNode.queue = new LinkedList<>(elements);
        newNode.id = id;

        synchronized (sync) {
            addQueueNode(newNode);
            dataPresent.set();
        }
    }

    /**
     * Remove a queue from the ring. This has no effect if the ring does not
     * contain the given queue id.
     *
     * @param id Queue id
     */
    void removeQueue(@NonNull Object id) {
        log.trace("Remove queue [queueId: {}]", id.toString());

        synchronized (sync) {
            if (next == null) return;

            // Starts at the head and the do-while visits every node once. Ids are not checked for
            // uniqueness on create, so only the first match is removed.
            QueueNode<E> otherNode = last.next;
            do {
                if (id.equals(otherNode.id)) {
                    removeQueueNode(otherNode);
                    return;
                }

                otherNode = otherNode.next;
            } while (otherNode != last.next);
        }
    }

    /**
     * Add a new QueueNode to the ring.
     *
     * @param node Node to add
     */
    private void addQueueNode(QueueNode<E> node) {
        log.trace("Add queue node [nodeId: {}]", node.id);

        if (last == null) {
            // A lone node is its own neighbour in both directions.
            node.next = node;
            node.previous = node;

            next = node;
        } else {
            // Add the new node before the head to preserve its place in the
            // sequence
            node.next = last.next;
            // The cursor in next is left alone, so adding a queue never changes which queue is
            // served next.
            node.previous = last;

            last.next.previous = node;
            last.next = node;
        }

        last = node;
    }

    /**
     * Remove a QueueNode from the ring.
     *
     * @param node Node to remove
     */
    private void removeQueueNode(QueueNode<E> node) {
        log.trace("Remove queue node [nodeId: {}]", node.id);

        // This is the only node, so the ring becomes empty and the event is reset to make getNext
        // block again.
        if (last == node && last.next == node) {
            // Special case for the last node
            last = null;
            next = null;

            dataPresent.reset();
        } else {
            // There are other nodes in the ring; remove this one
            node.previous.next = node.next;
            node.next.previous = node.previous;

            // Move the cursor off the removed node so it never points outside the ring.
            if (next == node) {
                next = node.next;
            }

            if (last == node) {
                last = node.previous;
            }
        }
    }

    /**
     * Retrieve the next QueueNode in the sequence.
     *
     * @return The next node
     */
    private QueueNode<E> getNextQueueNode() {
        if (next != null) {
            QueueNode<E> result = next;
            // Advancing on every fetch is what rotates through the queues: with A, B and C in the
            // ring, calls go A, B, C, A.
            next = next.next;
            return result;
        }

        return null;
    }
}
