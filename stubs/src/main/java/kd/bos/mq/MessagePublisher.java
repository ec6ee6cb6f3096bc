/* Stand-in for the platform's publisher of one queue: publish hands a message to the queue; close releases the publisher. */
package kd.bos.mq;

public interface MessagePublisher {

    void publish(Object message);

    default void close() {
    }
}
