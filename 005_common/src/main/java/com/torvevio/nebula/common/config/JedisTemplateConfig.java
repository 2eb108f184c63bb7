/*
 * Builds the Redis client stack from RedisCustomProperties: a Jedis pool configuration, a
 * connection factory built on it, and a RedisTemplate on that factory. Each bean is created only
 * if the context has none of its type, so a custom pool or factory is picked up by the beans that
 * take it as a parameter. The factory chooses standalone, cluster or sentinel setup from the model
 * property. The three private helpers parse the address list of host:port strings and apply the
 * password and database settings. Values are stored as JSON that carries class names, so reads can
 * rebuild non-final types.
 */
package com.torvevio.nebula.common.config;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisClusterConfiguration;
import org.springframework.data.redis.connection.RedisNode;
import org.springframework.data.redis.connection.RedisPassword;
import org.springframework.data.redis.connection.RedisSentinelConfiguration;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.jedis.JedisClientConfiguration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.Jackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

import redis.clients.jedis.JedisPoolConfig;

@Configuration
public class JedisTemplateConfig {

    @Autowired
    private RedisCustomProperties redisProperties;

    @Bean
    @ConditionalOnMissingBean
    public JedisPoolConfig jedisPoolConfig() {
        JedisPoolConfig poolConfig = new JedisPoolConfig();
        // Pool limits come straight from the properties. The wait limit for borrowing a connection
        // uses connectionTimeout as milliseconds.
        poolConfig.setMaxTotal(redisProperties.getConnectionPoolSize());
        poolConfig.setMaxIdle(redisProperties.getConnectionMaximumIdleSize());
        poolConfig.setMaxWaitMillis(redisProperties.getConnectionTimeout());
        poolConfig.setMinIdle(redisProperties.getConnectionMinimumIdleSize());
        return poolConfig;
    }

    @Bean
    @ConditionalOnMissingBean
    public RedisTemplate<String, Object> redisTemplate(JedisConnectionFactory jedisConnectionFactory) {
        RedisTemplate<String, Object> redisTemplate = new RedisTemplate<>();
        redisTemplate.setConnectionFactory(jedisConnectionFactory);
        // key采用String的序列化方式
        redisTemplate.setKeySerializer(new StringRedisSerializer());

        Jackson2JsonRedisSerializer<?> jackson2JsonRedisSerializer =
                new Jackson2JsonRedisSerializer<Object>(Object.class);
        // A dedicated mapper whose visibility setting ANY serializes private fields without
        // needing getters.
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
        // Only application, JDK and array types are accepted as the concrete class on reads.
        BasicPolymorphicTypeValidator typeValidator = BasicPolymorphicTypeValidator.builder()
                .allowIfSubType("com.torvevio.")
                .allowIfSubType("java.")
                .allowIfSubTypeIsArray()
                .build();
        // NON_FINAL with WRAPPER_ARRAY writes a non-final value as a two-element array of class
        // name, then data. Final types such as String are written bare. On reads, the class name
        // must pass the validator above, or deserialization fails.
        objectMapper.activateDefaultTyping(typeValidator, ObjectMapper.DefaultTyping.NON_FINAL,
                JsonTypeInfo.As.WRAPPER_ARRAY);
        // The same serializer goes to values, hash keys and hash values, while plain keys stay
        // strings. A hash field "a" is therefore stored as JSON text with its quotes, three
        // characters long.
        jackson2JsonRedisSerializer.setObjectMapper(objectMapper);

        // value的序列化方式采用jackson
        redisTemplate.setValueSerializer(jackson2JsonRedisSerializer);
        // hash的key也采用jackson
        redisTemplate.setHashKeySerializer(jackson2JsonRedisSerializer);
        // hash的value采用jackson
        redisTemplate.setHashValueSerializer(jackson2JsonRedisSerializer);
        return redisTemplate;
    }

    @Bean
    @ConditionalOnMissingBean
    public JedisConnectionFactory jedisConnectionFactory(JedisPoolConfig poolConfig) {
        // Pooling uses the pool bean passed in. The socket read timeout comes from the timeout
        // property in milliseconds, separate from the pool wait limit.
        JedisClientConfiguration jedisClientConfiguration = JedisClientConfiguration.builder().usePooling()
            .poolConfig(poolConfig).and().readTimeout(Duration.ofMillis(redisProperties.getTimeout())).build();

        JedisConnectionFactory jedisConnectionFactory;
        // The model must be exactly single, cluster or sentinel, and the match is case-sensitive.
        // Any other value throws IllegalArgumentException, and a null model makes the switch throw
        // NullPointerException, so bean creation fails either way.
        switch (redisProperties.getModel()) {
            case "single":
                jedisConnectionFactory = new JedisConnectionFactory(this.getRedisStandaloneConfiguration(),
                                jedisClientConfiguration);
                break;
            case "cluster":
                jedisConnectionFactory = new JedisConnectionFactory(this.getRedisClusterConfiguration(),
                                jedisClientConfiguration);
                break;
            case "sentinel":
                jedisConnectionFactory = new JedisConnectionFactory(this.getRedisSentinelConfiguration(),
                                jedisClientConfiguration);
                break;
            default:
                throw new IllegalArgumentException(
                                String.format("Not support redis model:%s", redisProperties.getModel()));
        }
        return jedisConnectionFactory;
    }


    /**
     * Standalone mode accepts exactly one address. The address splits on ':' into exactly two
     * parts, so "host:6379" gives host and port 6379. A value with no port or with extra colons
     * fails validation, and a non-numeric port throws NumberFormatException from parseInt.
     */
    private RedisStandaloneConfiguration getRedisStandaloneConfiguration() {
        String[] addressArray = redisProperties.getAddress();
        Validate.isTrue(addressArray != null && addressArray.length == 1, "Not support redis " +
                        " address!");

        String[] hostAndPort = addressArray[0].split(":");
        Validate.isTrue(hostAndPort.length == 2, "For redis single mode, not support redis host or port!");

        RedisStandaloneConfiguration singleRedisConfig = new RedisStandaloneConfiguration();
        singleRedisConfig.setHostName(hostAndPort[0]);
        // A null or empty password leaves the password unset on the configuration.
        if (!StringUtils.isEmpty(redisProperties.getPassword())) {
            singleRedisConfig.setPassword(RedisPassword.of(redisProperties.getPassword()));
        }
        singleRedisConfig.setPort(Integer.parseInt(hostAndPort[1]));
        // A database index is applied in standalone and sentinel modes; the cluster helper sets
        // none.
        singleRedisConfig.setDatabase(redisProperties.getDatabase());
        return singleRedisConfig;
    }

    /**
     * Cluster mode needs at least one address. Every entry becomes a cluster node, with the same
     * host:port parsing and the same failures as standalone mode.
     */
    private RedisClusterConfiguration getRedisClusterConfiguration() {
        String[] addressArray = redisProperties.getAddress();
        Validate.isTrue(addressArray != null && addressArray.length > 0, "Not support redis cluster " +
                        "address!");

        RedisClusterConfiguration clusterRedisConfig = new RedisClusterConfiguration();
        List<RedisNode> nodeList = new ArrayList<>();
        for (String address : addressArray) {
            String[] hostAndPort = address.split(":");
            Validate.isTrue(hostAndPort.length == 2, "For redis cluster mode, not support redis host or port!");
            nodeList.add(new RedisNode(hostAndPort[0], Integer.parseInt(hostAndPort[1])));
        }

        clusterRedisConfig.setClusterNodes(nodeList);
        if (!StringUtils.isEmpty(redisProperties.getPassword())) {
            clusterRedisConfig.setPassword(RedisPassword.of(redisProperties.getPassword()));
        }
        return clusterRedisConfig;
    }

    /**
     * Sentinel mode first requires a non-blank master name. It then treats each address as a
     * sentinel node, parsed and validated as in the other modes.
     */
    private RedisSentinelConfiguration getRedisSentinelConfiguration() {
        Validate.notBlank(redisProperties.getMasterName(), "For redis sentinel mode, please check sentinel master " +
                        "name!");
        String[] addressArray = redisProperties.getAddress();
        Validate.isTrue(addressArray != null && addressArray.length > 0, "Not support redis sentinel " +
                        "address!");

        RedisSentinelConfiguration sentinelRedisConfig = new RedisSentinelConfiguration();
        sentinelRedisConfig.setMaster(redisProperties.getMasterName());
        List<RedisNode> nodeList = new ArrayList<>();
        for (String address : addressArray) {
            String[] hostAndPort = address.split(":");
            Validate.isTrue(hostAndPort.length == 2, "For redis sentinel mode, not support redis host or port!");
            nodeList.add(new RedisNode(hostAndPort[0], Integer.parseInt(hostAndPort[1])));
        }
        sentinelRedisConfig.setSentinels(nodeList);
        sentinelRedisConfig.setDatabase(redisProperties.getDatabase());
        if (!StringUtils.isEmpty(redisProperties.getPassword())) {
            sentinelRedisConfig.setPassword(RedisPassword.of(redisProperties.getPassword()));
        }
        return sentinelRedisConfig;
    }
}
