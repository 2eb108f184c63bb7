/*
 * Prepares the test databases on the server of the program's own database and tells the tests how
 * to reach them. The constructor reads host and port once from spring.datasource.url. prepare
 * creates the databases, the user and its grant, and reloads eur_orders, so it must run before a
 * data source built from host(), port(), USER and PASSWORD is used.
 */
package com.torvevio.nebula.venus.europa;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The tenant databases of the europa tests, on the MariaDB server of the program's own database
 * (host and port taken from spring.datasource.url): nebula_eur_t1 with the table eur_orders and
 * nebula_eur_t2, both reachable by the user eur_t1.
 */
class EuropaTestDatabases {

  /**
   * Account that prepare creates and the registered data sources sign in with.
   */
  static final String USER = "eur_t1";

  static final String PASSWORD = "eur_t1_pw";

  private final JdbcTemplate jdbcTemplate;

  private final String host;

  private final int port;

  EuropaTestDatabases(JdbcTemplate jdbcTemplate, Environment environment) {
    this.jdbcTemplate = jdbcTemplate;
    // The host is what follows // up to a colon or slash, and the port is optional: //h:3307/
    // gives h and 3307, and //h/ gives an empty port, so 3306 is used. Without such a part,
    // group(1) throws IllegalStateException.
    Matcher matcher = Pattern.compile("//([^:/]+):?(\\d*)/").matcher(environment.getProperty("spring.datasource.url"));
    matcher.find();
    this.host = matcher.group(1);
    this.port = matcher.group(2).isEmpty() ? 3306 : Integer.parseInt(matcher.group(2));
  }

  void prepare() {
    jdbcTemplate.execute("create database if not exists nebula_eur_t1");
    jdbcTemplate.execute("create database if not exists nebula_eur_t2");
    jdbcTemplate.execute("create user if not exists '" + USER + "'@'%' identified by '" + PASSWORD + "'");
    // In the grant pattern \_ is a literal underscore and the last _ matches any one character, so
    // both nebula_eur_t1 and nebula_eur_t2 are covered.
    jdbcTemplate.execute("grant all on `nebula\\_eur\\_t_`.* to '" + USER + "'@'%'");
    // Dropping and recreating the table gives each run the same five rows, whatever an earlier run
    // left.
    jdbcTemplate.execute("drop table if exists nebula_eur_t1.eur_orders");
    // The comment on customer is what the metadata test expects as that field's comment.
    jdbcTemplate.execute("create table nebula_eur_t1.eur_orders(id varchar(32) primary key, customer varchar(64) comment '客户',"
        + " amount decimal(10,2), created datetime)");
    jdbcTemplate.execute("insert into nebula_eur_t1.eur_orders values ('o1','alice',10,'2024-01-05'),('o2','alice',25,'2024-02-10'),"
        + "('o3','bob',40,'2024-02-11'),('o4','alice',60,'2024-03-01'),('o5','carol',5,'2024-03-02')");
  }

  String host() {
    return host;
  }

  int port() {
    return port;
  }

  /**
   * Uses the same URL parameters as the data sources the tests register.
   */
  String jdbcUrl(String database) {
    return "jdbc:mysql://" + host + ":" + port + "/" + database + "?useSSL=false&allowPublicKeyRetrieval=true";
  }

  /**
   * Name of the database the program's own JdbcTemplate is connected to.
   */
  String defaultDatabase() {
    return jdbcTemplate.queryForObject("select database()", String.class);
  }
}
