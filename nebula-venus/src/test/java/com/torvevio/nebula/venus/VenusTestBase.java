package com.torvevio.nebula.venus;

import com.torvevio.nebula.venus.boot.ApplicationBootstrap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;

/**
 * The one Spring context configuration that every job test of the servlet program shares: the
 * program as ApplicationBootstrap starts it, on a random port, against MariaDB and Redis, with the
 * program's fixed identity (an ADMIN user) so that requests without a jwt are authenticated.
 */
@SpringBootTest(classes = ApplicationBootstrap.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
    properties = {
        // the program's fixed identity: a request without a jwt runs as admin with the ADMIN role
        "security.independency-user=admin",
        "security.independency-roles=ADMIN",
        // the fixed user's login password (raw: Venus#2024), encoded by the passwordEncoder bean
        "security.independency-password=6e72b5078cb8390e4d83ffdcaa85f71a11b624e1080e568f653eb53b0e5c754352d07d8937351bff"
    })
public abstract class VenusTestBase {

  @LocalServerPort
  protected int port;

  @Autowired
  protected TestRestTemplate restTemplate;
}
