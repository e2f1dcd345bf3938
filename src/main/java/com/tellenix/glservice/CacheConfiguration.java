/*
 * Under the "cache" Spring profile, this configuration turns on Spring caching backed by Caffeine.
 * cacheManager registers one cache, whose name is built in the static block, and configures it
 * with the settings from cacheBuilder. The static block runs during class initialization, so
 * cacheName and logger are set before any bean method reads them.
 */
package com.tellenix.glservice;

import com.tellenix.glservice.logging.FormatLogger;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.concurrent.TimeUnit;

import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.caffeine.CaffeineCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Profile("cache")
@Configuration
@EnableCaching
public class CacheConfiguration {

    private static final String cacheName;
    private static FormatLogger logger;

    @Bean
    public CacheManager cacheManager() {
        // Because a name is given here, the manager serves that named cache instead of creating
        // caches on demand for any name.
        CaffeineCacheManager cacheManager = new CaffeineCacheManager(cacheName);
        cacheManager.setCaffeine(cacheBuilder());
        return cacheManager;
    }

    private Caffeine<Object, Object> cacheBuilder() {
        // Entries expire 30 minutes after their last read or write, and the cache evicts entries
        // once it holds more than 2000; recordStats turns on hit and miss counting.
        return Caffeine.newBuilder()
                .initialCapacity(100)
                .maximumSize(2000)
                .expireAfterAccess(30, TimeUnit.MINUTES)
                .removalListener(new CacheRemovalListener(null))
                .recordStats();

    }

    static FormatLogger getLogger() {
        return logger;
    }

    static {
        // decode the XOR-masked cache name
        char[] chars = "uFZ@\u001aj[w".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 25;
                    break;
                case 1:
                    mask = 33;
                    break;
                case 2:
                    mask = 34;
                    break;
                case 3:
                    mask = 8;
                    break;
                case 4:
                    mask = 112;
                    break;
                case 5:
                    mask = 2;
                    break;
                default:
                    mask = 56;
                    break;
            }
            // The mask repeats every seven characters, so index 7 goes back to case 0 and reuses
            // mask 25.
            chars[index] = (char) (chars[index] ^ (11 ^ mask));
        }
        cacheName = new String(chars).intern();
        logger = FormatLogger.getLogger(CacheConfiguration.class);
    }
}
