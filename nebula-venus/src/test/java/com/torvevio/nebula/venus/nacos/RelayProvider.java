package com.torvevio.nebula.venus.nacos;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Component;

/**
 * Test fixture: the provider of {@link Relay} in the program; it records the texts it receives and
 * answers with an echo.
 */
@Component
public class RelayProvider implements Relay {

  final List<String> received = new CopyOnWriteArrayList<>();

  @Override
  public Echo relay(Word word) {
    received.add(word.getText());
    Echo echo = new Echo();
    echo.setEcho("echo:" + word.getText());
    return echo;
  }
}
