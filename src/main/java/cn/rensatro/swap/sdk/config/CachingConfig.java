/*
 * Registers two Guava caches as Spring beans, each dropping an entry a fixed time after it was
 * written rather than after its last read.
 */
package cn.rensatro.swap.sdk.config;

import cn.rensatro.swap.sdk.response.SystemRegisterInfo;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CachingConfig {

    @Bean
    public Cache<String, SystemRegisterInfo> authCache(){
        // Entries of SystemRegisterInfo live for two hours; the general cache below keeps its
        // objects for one hour.
        return CacheBuilder.newBuilder().expireAfterWrite(2, TimeUnit.HOURS).build();
    }

    @Bean
    public Cache<String, Object> configCache(){
        return CacheBuilder.newBuilder().expireAfterWrite(1, TimeUnit.HOURS).build();
    }

}
