/*
 * Boots the Spring application with async methods enabled and MyBatis mappers taken from packages
 * ending in "repo". It also defines two shared beans: a primary RedisTemplate that stores string
 * keys and JSON values, and the "asyncTask" thread pool.
 */
package com.ralvalia;

import java.util.concurrent.Executor;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Repository;

@SpringBootApplication
@EnableAsync
@MapperScan(basePackages = "com.ralvalia.**.repo", annotationClass = Repository.class)
public class SecurityApplication {

    public static void main(String[] args) {
        SpringApplication.run(SecurityApplication.class, args);
    }

    /**
     * The raw RedisTemplate that the cache services inject: keys as plain strings, values as JSON.
     */
    @Bean
    @Primary
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory factory) {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(factory);
        template.setKeySerializer(RedisSerializer.string());
        // Hash keys and hash values are not set here, so they keep the template's default
        // serializer.
        template.setValueSerializer(RedisSerializer.json());
        return template;
    }

    /**
     * Executor of the @Async("asyncTask") methods.
     */
    @Bean("asyncTask")
    public Executor asyncTask() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Only the core size is set. With ThreadPoolTaskExecutor's default unbounded queue, at
        // most two threads run and further tasks wait in the queue.
        executor.setCorePoolSize(2);
        executor.setThreadNamePrefix("async-task-");
        return executor;
    }
}
