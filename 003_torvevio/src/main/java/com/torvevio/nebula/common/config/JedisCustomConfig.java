/*
 * Builds Redis client beans from RedisCustomProperties: a Spring Data Jedis connection factory and
 * a plain JedisPool. Both point at the first configured address, with its password and database
 * index. Each bean is skipped if the context already holds a bean of that type.
 */
package com.torvevio.nebula.common.config;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

@Configuration
public class JedisCustomConfig {

    @Autowired
    private RedisCustomProperties redisCustomProperties;

    private static final Logger LOGGER = LoggerFactory.getLogger(JedisCustomConfig.class);

    @Bean
    @ConditionalOnMissingBean
    public JedisConnectionFactory getJedisConnectionFactory() {
        final String firstAddress = this.redisCustomProperties.getAddress()[0];
        final String password = this.redisCustomProperties.getPassword();
        final String[] address = firstAddress.split(":");
        final int database = this.redisCustomProperties.getDatabase();
        RedisStandaloneConfiguration redisStandaloneConfiguration = new RedisStandaloneConfiguration(address[0], Integer.valueOf(address[1]));
        redisStandaloneConfiguration.setPassword(password);
        redisStandaloneConfiguration.setDatabase(database);
        return new JedisConnectionFactory(redisStandaloneConfiguration);
    }


    /**
     * redis连接池配置
     */
    @Bean("jedisPoolConfig")
    @ConditionalOnMissingBean
    public JedisPoolConfig getRedisConfig() {
        // No settings are changed, so the pool limits stay at the Jedis defaults.
        JedisPoolConfig config = new JedisPoolConfig();
        return config;
    }


    /**
     * 连接池创建
     */
    @Bean
    @ConditionalOnMissingBean
    public JedisPool getJedisPool() {
        // The pool is built from the same address parsing as the factory, so the two beans reach
        // the same server and database.
        JedisPoolConfig config = this.getRedisConfig();
        final String firstAddress = this.redisCustomProperties.getAddress()[0];
        final String password = this.redisCustomProperties.getPassword();
        final int database = this.redisCustomProperties.getDatabase();
        final String[] address = firstAddress.split(":");
        // The timeout is the Jedis default; the final false disables SSL.
        JedisPool jp = new JedisPool(config, address[0], Integer.valueOf(address[1]), Protocol.DEFAULT_TIMEOUT, password, database, false);
        // Only the host, port and database are logged, never the password.
        LOGGER.info("此时获取到JEDIS POLL，地址:{},端口:{},库索引:{}", address[0], address[1], database);
        return jp;
    }


}
