/*
 * Exercises the common services inside the running servlet program, against Redis and the
 * database. It covers validate codes over REST and through the service, the sequence code
 * generator, the Redis mutex across two threads, the toolkit's white-list copy and collection
 * comparisons, paged native queries and async tasks. Redis keys and users are made unique with
 * UUIDs or nanoTime, so state left by earlier runs does not clash.
 */
package com.torvevio.nebula.venus.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevio.nebula.common.repository.PageRepositoryImpl;
import com.torvevio.nebula.common.service.CodeGeneratorService;
import com.torvevio.nebula.common.service.NebulaToolkitService;
import com.torvevio.nebula.common.service.async.AsyncTaskRunnable;
import com.torvevio.nebula.common.service.redis.RedisMutexService;
import com.torvevio.nebula.common.service.vcode.ValidateCodeService;
import com.torvevio.nebula.common.service.vcode.ValidateCodeType;
import com.torvevio.nebula.venus.VenusTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;

/**
 * The jobs of the common parts, run in the servlet program.
 */
class CommonJobsTest extends VenusTestBase {

  @Autowired
  private CodeGeneratorService codeGeneratorService;
  @Autowired
  private RedisMutexService redisMutexService;
  @Autowired
  private NebulaToolkitService nebulaToolkitService;
  @Autowired
  private ValidateCodeService validateCodeService;
  /**
   * Used to read the stored validate code straight from Redis.
   */
  @Autowired
  private RedissonClient redissonClient;
  @Autowired
  private EntityManager entityManager;

  @Test
  void validateCodeIsKeptAndHandedToTheSmsService() {
    // "139" followed by the last digits of nanoTime, e.g. nanoTime 1234567890123 % 100000000 =
    // 67890123 gives 13967890123.
    String phone = "139" + (System.nanoTime() % 100000000L);
    ResponseEntity<Map> answer = restTemplate.postForEntity("/v1/nebula/validateCodes?phoneNumber=" + phone, null, Map.class);
    // no SMS provider is configured: the default adapter refuses, after the code was generated and kept
    assertEquals(false, answer.getBody().get("success"));
    assertEquals("not support sms service!", answer.getBody().get("errorMsg"));
    // The code sits in the map cache "_validate_code_login" under the phone number; "login" is the
    // type given to match below.
    String code = (String) redissonClient.getMapCache("_validate_code_login").get(phone);
    assertNotNull(code);
    assertTrue(code.matches("[0-9]{6}"));
    // A wrong code must leave the stored code in place, since the next match with the right one
    // still succeeds.
    assertFalse(validateCodeService.match(phone, "login", "x" + code));
    assertTrue(validateCodeService.match(phone, "login", code));
    // a code is used once
    assertFalse(validateCodeService.match(phone, "login", code));

    // An empty phone number is refused as well.
    ResponseEntity<Map> refused = restTemplate.postForEntity("/v1/nebula/validateCodes?phoneNumber=", null, Map.class);
    assertEquals(false, refused.getBody().get("success"));
  }

  @Test
  void generatedCheckCodesIgnoreCase() {
    String user = UUID.randomUUID().toString();
    // A five-character code of type IGNORE_CHAR for "loginCheck"; the lower-cased match shows that
    // comparison ignores case.
    String code = validateCodeService.generate(user, "loginCheck", 5, ValidateCodeType.IGNORE_CHAR, 60000);
    assertEquals(5, code.length());
    assertTrue(validateCodeService.match(user, "loginCheck", code.toLowerCase()));
  }

  @Test
  void sequenceCodesArePrefixedAndZeroPadded() {
    String key = "test_seq_" + UUID.randomUUID();
    // The counter lives under the key: prefix "PO" plus the number padded to 5 digits. The third
    // call still counts 3 and appends "-X" after the number, and a length of 0 is refused.
    assertEquals("PO00001", codeGeneratorService.generate(key, "PO", null, 1, 5));
    assertEquals("PO00002", codeGeneratorService.generate(key, "PO", null, 1, 5));
    assertEquals("PO00003-X", codeGeneratorService.generate(key, "PO", "-X", 1, 5));
    assertThrows(IllegalArgumentException.class, () -> codeGeneratorService.generate(key, "PO", null, 1, 0));
  }

  @Test
  void aLockHeldByOneThreadIsRefusedToAnother() throws Exception {
    String key = "test_lock_" + UUID.randomUUID();
    // The first attempt, with a 100 ms wait, takes the free key.
    assertTrue(redisMutexService.tryLock(key, TimeUnit.MILLISECONDS, 100));
    try {
      assertTrue(redisMutexService.islock(key));
      // supplyAsync runs the attempt on a pool thread, so a refusal shows the hold is tied to the
      // holding thread and not shared with others in the JVM.
      boolean other = CompletableFuture.supplyAsync(() -> redisMutexService.tryLock(key, TimeUnit.MILLISECONDS, 100)).get();
      assertFalse(other);
    } finally {
      // Unlocks in finally so that a failed assertion does not leave the key held; afterwards
      // islock reports false.
      redisMutexService.unlock(key);
    }
    assertFalse(redisMutexService.islock(key));
  }

  /**
   * A bean whose friend is another Person, so copying can be checked one level deep.
   */
  public static class Person {
    private String name;
    private Integer age;
    private Person friend;

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public Integer getAge() {
      return age;
    }

    public void setAge(Integer age) {
      this.age = age;
    }

    public Person getFriend() {
      return friend;
    }

    public void setFriend(Person friend) {
      this.friend = friend;
    }
  }

  @Test
  void copyKeepsOnlyTheWhiteListedPropertiesAndDiffsCollections() {
    Person person = new Person();
    person.setName("n");
    person.setAge(7);
    Person other = new Person();
    other.setAge(8);
    person.setFriend(other);
    // Naming "friend" on the white list makes the nested Person copied as a new object; HashSet
    // and ArrayList are passed as the collection types.
    Person copy = nebulaToolkitService.copyObjectByWhiteList(person, Person.class, HashSet.class, ArrayList.class, "friend");
    assertNotEquals(person, copy);
    assertEquals("n", copy.getName());
    assertEquals(7, copy.getAge());
    assertEquals(8, copy.getFriend().getAge());
    assertTrue(copy.getFriend() != other);
    // a nested object left off the white list is not copied
    assertEquals(null, nebulaToolkitService.copyObjectByWhiteList(person, Person.class, HashSet.class, ArrayList.class).getFriend());

    // Keys by age: source ages {7, 8} against target {8} give the difference {7}, and the
    // intersection gives {8}.
    Set<Integer> diff = nebulaToolkitService.collectionDiffent(Arrays.asList(person, other), Arrays.asList(other), Person::getAge);
    assertEquals(new HashSet<>(Arrays.asList(7)), diff);
    Set<Integer> both = nebulaToolkitService.collectionIntersection(Arrays.asList(person, other), Arrays.asList(other), Person::getAge);
    assertEquals(new HashSet<>(Arrays.asList(8)), both);
  }

  @Test
  void aNewElementWithoutKeyIsToBeCreatedOnce() {
    Person kept = new Person();
    kept.setName("kept");
    Person added = new Person();
    List<Person> create = new ArrayList<>();
    // Keys by name: kept is found in the target under "kept", while added has a null name and
    // lands once in the last list; the two other lists receive nothing here.
    nebulaToolkitService.collectionDiscrepancy(Arrays.asList(kept, added), Arrays.asList(kept), Person::getName,
        new ArrayList<>(), new ArrayList<>(), create);
    assertEquals(Arrays.asList(added), create);
  }

  public static class TableRow {
    private String tableName;

    public String getTableName() {
      return tableName;
    }

    public void setTableName(String tableName) {
      this.tableName = tableName;
    }
  }

  @Test
  @Transactional
  void pagedNativeQueriesBindOnlyTheDeclaredParameters() {
    // An empty anonymous subclass lets the test call the query method without a Spring bean.
    PageRepositoryImpl repository = new PageRepositoryImpl() {
    };
    Map<String, Object> parameter = new HashMap<>();
    parameter.put("schema", "information_schema");
    // "unused" does not occur in either SQL; the queries still run, so only the named parameters
    // the SQL declares are bound.
    parameter.put("unused", "x");
    String sql = "select table_name as tableName from information_schema.tables where table_schema = :schema order by table_name";
    String countSql = "select count(*) from information_schema.tables where table_schema = :schema";
    // Pages 0 and 1 of size 3, both with the count query. More than 6 rows means page 1 is full
    // too, and ordering by table_name makes page 0's last name sort no later than page 1's first.
    Page<TableRow> first = repository.queryByConditions(entityManager, sql, countSql, parameter, PageRequest.of(0, 3), true, TableRow.class);
    Page<TableRow> second = repository.queryByConditions(entityManager, sql, countSql, parameter, PageRequest.of(1, 3), true, TableRow.class);
    assertEquals(3, first.getContent().size());
    assertTrue(first.getTotalElements() > 6);
    assertEquals(first.getTotalElements(), second.getTotalElements());
    assertTrue(first.getContent().get(2).getTableName().compareTo(second.getContent().get(0).getTableName()) <= 0);
  }

  @Test
  void asyncTasksRunOnAnotherThreadAndReportSuccess() throws Exception {
    CompletableFuture<String> done = new CompletableFuture<>();
    Thread caller = Thread.currentThread();
    // run reports its own thread, and success compares it with the caller's, so "other" proves the
    // task left the calling thread.
    nebulaToolkitService.async(new AsyncTaskRunnable<Thread>() {
      @Override
      public Thread run() {
        return Thread.currentThread();
      }

      @Override
      public void success(Thread thread) {
        done.complete(thread == caller ? "same" : "other");
      }

      @Override
      public void error(Throwable e) {
        done.completeExceptionally(e);
      }
    });
    assertEquals("other", done.get(10, TimeUnit.SECONDS));
    // A null task is rejected at once with a NullPointerException.
    assertThrows(NullPointerException.class, () -> nebulaToolkitService.async(null));
  }
}
