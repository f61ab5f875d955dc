/*
 * Registers client-credentials OAuth2 beans only when security.oauth2.client.client-id is set. The
 * first bean is the resource details, filled from the security.oauth2.client properties such as
 * client-secret and access-token-uri. The second is a provider that exchanges those details for a
 * token. Without the client id neither bean exists.
 */
package com.ralnoro.security.oauth2.client;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.oauth2.client.token.grant.client.ClientCredentialsAccessTokenProvider;
import org.springframework.security.oauth2.client.token.grant.client.ClientCredentialsResourceDetails;

/**
 * The OAuth2 client-credentials details, bound from security.oauth2.client, and their token
 * provider, when a client id is set.
 */
@Configuration
@ConditionalOnProperty("security.oauth2.client.client-id") //$NON-NLS-1$
public class OAuth2ClientConfiguration {
  @Bean
  @ConfigurationProperties("security.oauth2.client") //$NON-NLS-1$
  public ClientCredentialsResourceDetails clientCredentialsResourceDetails() {
    return new ClientCredentialsResourceDetails();
  }

  @Bean
  public ClientCredentialsAccessTokenProvider clientCredentialsAccessTokenProvider() {
    return new ClientCredentialsAccessTokenProvider();
  }
}
