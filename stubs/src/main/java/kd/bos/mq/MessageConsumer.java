/* Stand-in for the platform's consumer of a queue: gets each message delivered, with its id. */
package kd.bos.mq;

public interface MessageConsumer {

    void onMessage(Object message, String messageId);
}
