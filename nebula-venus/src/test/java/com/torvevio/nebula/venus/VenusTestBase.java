package com.torvevio.nebula.venus;

import com.torvevio.nebula.venus.boot.ApplicationBootstrap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;

/**
 * The one Spring context configuration that every job test of the servlet program shares: the
 * program as ApplicationBootstrap starts it, on a random port, against MariaDB and Redis.
 */
@SpringBootTest(classes = ApplicationBootstrap.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class VenusTestBase {

  @LocalServerPort
  protected int port;

  @Autowired
  protected TestRestTemplate restTemplate;
}
