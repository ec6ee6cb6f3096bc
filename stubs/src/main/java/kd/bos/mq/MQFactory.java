/*
 * Stand-in for the platform's message queue, in process: a publisher of a region and queue hands
 * each message to the consumer class configured for that queue in the mq/consumers.properties files
 * on the class path (region/queue = class, as the module ships its queue configuration). A new
 * consumer gets each message on the thread service, as a queue would deliver it later; a queue with
 * no consumer keeps nothing and says so in the log.
 */
package kd.bos.mq;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Logger;

import kd.bos.ext.fi.thread.ThreadService;

public class MQFactory {

    private static final Logger LOG = Logger.getLogger(MQFactory.class.getName());
    private static final MQFactory INSTANCE = new MQFactory();

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        String consumer = consumers().getProperty(region + "/" + queue);
        return message -> {
            if (consumer == null) {
                LOG.warning("no consumer of queue " + region + "/" + queue + " here: message dropped");
                return;
            }
            ThreadService.submit(() -> {
                ((MessageConsumer) Class.forName(consumer).getDeclaredConstructor().newInstance())
                        .onMessage(message, UUID.randomUUID().toString());
                return null;
            }, null);
        };
    }

    private static Properties consumers() {
        Properties consumers = new Properties();
        try {
            Enumeration<URL> files = MQFactory.class.getClassLoader().getResources("mq/consumers.properties");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    consumers.load(in);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return consumers;
    }
}
