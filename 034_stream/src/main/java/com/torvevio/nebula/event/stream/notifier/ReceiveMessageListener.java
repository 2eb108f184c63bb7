/*
 * Consumes messages from the Sink input channel, which EnableBinding binds, and logs each payload
 * at info level.
 */
package com.torvevio.nebula.event.stream.notifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.cloud.stream.annotation.StreamListener;
import org.springframework.cloud.stream.messaging.Sink;
import org.springframework.messaging.Message;
import org.springframework.stereotype.Component;

@Component
@EnableBinding(value = {Sink.class})
public class ReceiveMessageListener {

    private static final Logger log = LoggerFactory.getLogger(ReceiveMessageListener.class);

    // Invoked for each message arriving on Sink.INPUT; the message payload is read as a String.
    @StreamListener(Sink.INPUT)
    public void input(Message<String> message){
        // Payload is concatenated before logging, even when info is disabled.
        log.info("我是消费者，-----》接受到的消息是："+message.getPayload());
    }


}
