/*
 * Base for bootstrappers that, once the application is ready, read a JSON array of T from a
 * class-path file and pass it as a list to the subclass's persistResources. Subclasses can call
 * getAccessToken for a client-credentials token, which is only available when both setters have
 * been called. The enabled flag is checked before the file is read.
 */
package com.ralnoro.commons.service.bootstrap.support.resource;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.io.ClassPathResource;
import org.springframework.security.oauth2.client.resource.OAuth2ProtectedResourceDetails;
import org.springframework.security.oauth2.client.token.AccessTokenProvider;
import org.springframework.security.oauth2.client.token.DefaultAccessTokenRequest;
import org.springframework.security.oauth2.common.OAuth2AccessToken;

/**
 * When the application is ready, reads the resources from a JSON array on the class path and hands
 * them to {@link #persistResources(List)}.
 */
public abstract class ResourceServiceBootstrapper<T> {
  /**
   * Generics are erased, so this class is needed at runtime to tell Jackson to build a List of T.
   */
  private final Class<T> type;
  private final DefaultBootstrapConfigurationProperties properties;
  private final String fileName;
  /**
   * Optional and set after construction; while it or the provider is null, getAccessToken returns
   * null.
   */
  private OAuth2ProtectedResourceDetails resourceDetails;
  private AccessTokenProvider accessTokenProvider;

  protected ResourceServiceBootstrapper(Class<T> type,
      DefaultBootstrapConfigurationProperties properties, String fileName) {
    this.type = type;
    this.properties = properties;
    this.fileName = fileName;
  }

  public abstract void persistResources(List<T> resources);

  public void setProtectedResourceDetails(OAuth2ProtectedResourceDetails resourceDetails) {
    this.resourceDetails = resourceDetails;
  }

  public void setAccessTokenProvider(AccessTokenProvider accessTokenProvider) {
    this.accessTokenProvider = accessTokenProvider;
  }

  protected OAuth2AccessToken getAccessToken() {
    // Each call asks the provider for a token; with either piece missing it returns null instead
    // of failing.
    return resourceDetails == null || accessTokenProvider == null ? null
        : accessTokenProvider.obtainAccessToken(resourceDetails, new DefaultAccessTokenRequest());
  }

  @EventListener(ApplicationReadyEvent.class)
  public void bootstrap() throws IOException {
    // When disabled, neither the file is read nor persistResources called.
    if (!properties.isEnabled()) {
      return;
    }
    ClassPathResource file = new ClassPathResource(fileName);
    ObjectMapper mapper = new ObjectMapper();
    // A missing file still calls persistResources with an empty list; read or parse errors, and
    // any exception from persistResources, propagate out of the listener.
    persistResources(file.exists() ? mapper.readValue(file.getURL(),
        mapper.getTypeFactory().constructCollectionType(List.class, type)) : List.of());
  }
}
