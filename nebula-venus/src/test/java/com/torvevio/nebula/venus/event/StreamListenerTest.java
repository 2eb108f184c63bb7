/*
 * Sends a message to the input exchange with RabbitTemplate and waits until the stream listener
 * has logged it, reading the log from captured standard output.
 */
package com.torvevio.nebula.venus.event;

import static org.assertj.core.api.Assertions.assertThat;

import com.torvevio.nebula.venus.VenusTestBase;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class StreamListenerTest extends VenusTestBase {

  @Autowired
  private RabbitTemplate rabbitTemplate;

  @Test
  void aMessageOnTheInputDestinationIsReceivedAndLogged(CapturedOutput output) throws InterruptedException {
    String payload = "stream-" + UUID.randomUUID();
    // the input binding's destination is a topic exchange on the RabbitMQ of this machine
    rabbitTemplate.convertAndSend("nebula-venus-input", "#", payload);
    // Polls every 100 ms for up to 20 seconds, because the listener consumes the message on
    // another thread.
    long deadline = System.currentTimeMillis() + 20000;
    while (!output.getOut().contains(payload) && System.currentTimeMillis() < deadline) {
      Thread.sleep(100);
    }
    // The expected line is the listener's log prefix followed by the payload, so the text must
    // match the listener's output exactly.
    assertThat(output.getOut()).contains("接受到的消息是：" + payload);
  }
}
