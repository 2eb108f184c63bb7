/*
 * Wires the local storage backend into Spring. It points entity, JPA and Elasticsearch repository
 * scanning at the local packages, scans every venus package for components, and registers default
 * implementations of the file, chunk, image, path-template and event-listener services. Each of
 * those five defaults is skipped when the context already holds a bean of the same type, so an
 * application can replace one by declaring its own. The servlet upload limits are read from the
 * injected properties when the multipart bean is built.
 */
package com.torvevio.nebula.venus.local.config;

import com.torvevio.nebula.venus.sdk.config.SimpleVenusProperties;
import com.torvevio.nebula.venus.sdk.event.VenusFileEventListener;
import com.torvevio.nebula.venus.sdk.service.file.ChunkFileService;
import com.torvevio.nebula.venus.sdk.service.file.FileHandleService;
import com.torvevio.nebula.venus.sdk.service.file.FileRelativeTemplate;
import com.torvevio.nebula.venus.sdk.service.image.ImageHandleService;
import com.torvevio.nebula.venus.service.local.service.internal.ChunkFileServiceImpl;
import com.torvevio.nebula.venus.service.local.service.internal.DefaultFileRelativeTemplate;
import com.torvevio.nebula.venus.service.local.service.internal.FileHandleServiceImpl;
import com.torvevio.nebula.venus.service.local.service.internal.ImageHandleServiceImpl;
import com.torvevio.nebula.venus.service.local.service.notifier.VenusFileEventListenerImpl;

import javax.servlet.MultipartConfigElement;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.web.servlet.MultipartConfigFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.elasticsearch.repository.config.EnableElasticsearchRepositories;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.util.unit.DataSize;

@Configuration
@EntityScan(basePackages = {"com.torvevio.nebula.venus.service.local.entity"})
@EnableJpaRepositories(basePackages = {"com.torvevio.nebula.venus.service.local.repository"})
@EnableElasticsearchRepositories(basePackages = {"com.torvevio.nebula.venus.service.local.elasticsearch.repository"})
@ComponentScan(basePackages = {"com.torvevio.nebula.venus"})
public class VenusLocalServiceAutoConfiguration {
    // Read only by multipartConfigElement, when the upload limits are computed.
    @Autowired
    private SimpleVenusProperties venusProperties;

    @Bean
    @ConditionalOnMissingBean
    public FileRelativeTemplate getLocalFileRelativeTemplate() {
        return new DefaultFileRelativeTemplate();
    }

    @Bean
    @ConditionalOnMissingBean
    public ImageHandleService getFileViewService() {
        return new ImageHandleServiceImpl();
    }

    @Bean
    @ConditionalOnMissingBean
    public FileHandleService getFileUpdateService() {
        return new FileHandleServiceImpl();
    }

    @Bean
    @ConditionalOnMissingBean
    public VenusFileEventListener getVenusFileEventListener() {
        return new VenusFileEventListenerImpl();
    }

    @Bean
    @ConditionalOnMissingBean
    public ChunkFileService getChunkFileService() {
        return new ChunkFileServiceImpl();
    }

    @Bean
    public MultipartConfigElement multipartConfigElement() {
        MultipartConfigFactory factory = new MultipartConfigFactory();
        // the configured size is in megabytes; a request may carry five times the single file limit
        factory.setMaxFileSize(DataSize.ofMegabytes(venusProperties.getMaxFileSize().longValue()));
        // For example, a configured 20 gives a 20 MB file limit and a 100 MB request limit; the 5L
        // operand makes the multiplication run in long arithmetic.
        factory.setMaxRequestSize(DataSize.ofMegabytes(venusProperties.getMaxFileSize().intValue() * 5L));
        // Spring Boot applies this element to the dispatcher servlet's multipart handling.
        return factory.createMultipartConfig();
    }
}
