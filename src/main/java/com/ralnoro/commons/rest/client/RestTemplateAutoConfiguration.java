/*
 * Supplies the shared RestTemplate, built with sas.services.url as its root URI, so a call given
 * only a path such as /launcher/contexts goes to that service.
 */
package com.ralnoro.commons.rest.client;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * A RestTemplate whose relative URLs resolve against the sas.services.url setting.
 */
@Configuration
public class RestTemplateAutoConfiguration {
  @Bean
  public RestTemplate restTemplate(RestTemplateBuilder builder,
      @Value("${sas.services.url}") String servicesUrl) { //$NON-NLS-1$
    return builder.rootUri(servicesUrl).build();
  }
}
