/*
 * Spring configuration that registers the Launcher context loader bean, pulls in the REST template
 * and OAuth2 client configuration it depends on, and binds the bootstrap properties. The loader is
 * built from the properties and REST template, then given the optional client-credentials details
 * and token provider before it is returned to the container.
 */
package com.ralnoro.launcher.bootstrap;

import com.ralnoro.commons.logging.Logger;
import com.ralnoro.commons.logging.LoggerFactory;
import com.ralnoro.commons.rest.client.RestTemplateAutoConfiguration;
import com.ralnoro.security.oauth2.client.OAuth2ClientConfiguration;

import java.util.Optional;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.security.oauth2.client.token.grant.client.ClientCredentialsAccessTokenProvider;
import org.springframework.security.oauth2.client.token.grant.client.ClientCredentialsResourceDetails;
import org.springframework.web.client.RestTemplate;

/**
 * Configures the loader that bootstraps Launcher contexts.
 */
@Configuration
@EnableConfigurationProperties(LauncherBootstrapProperties.class)
@Import({ RestTemplateAutoConfiguration.class, OAuth2ClientConfiguration.class })
class LauncherBootstrap {
  private static final Logger LOGGER = LoggerFactory
      .getLogger(LauncherBootstrap.class);

  // Backs off when another LauncherContextLoader bean is defined, so an application can supply its
  // own.
  @ConditionalOnMissingBean(LauncherContextLoader.class)
  @Bean
  public LauncherContextLoader launcherContextLoader(LauncherBootstrapProperties launcherBootstrapProperties,
      RestTemplate restTemplate,
      Optional<ClientCredentialsResourceDetails> resourceDetails,
      Optional<ClientCredentialsAccessTokenProvider> accessTokenProvider) {
    LOGGER.debug("Creating Launcher bootstrap context loader.");
    LauncherContextLoader launcherContextLoader = new LauncherContextLoader(
        launcherBootstrapProperties, restTemplate);
    // Optional injection lets the bean be created without OAuth2 client-credentials beans, and
    // each absent one is passed on as null.
    launcherContextLoader.setProtectedResourceDetails(resourceDetails.orElse(null));
    launcherContextLoader.setAccessTokenProvider(accessTokenProvider.orElse(null));
    return launcherContextLoader;
  }
}
