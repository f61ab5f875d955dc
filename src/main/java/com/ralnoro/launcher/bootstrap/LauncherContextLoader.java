/*
 * Pushes a list of Launcher contexts to the contexts endpoint over REST and creates only those
 * whose names the server does not already hold. persistResources fetches one access token and asks
 * the server, in a single filtered GET, which of the given names exist. It drops those contexts,
 * then POSTs each remaining one with the same token. An HTTP status error in either step is logged
 * and rethrown, which stops the run.
 */
package com.ralnoro.launcher.bootstrap;

import com.ralnoro.commons.logging.Logger;
import com.ralnoro.commons.logging.LoggerFactory;
import com.ralnoro.commons.rest.representations.ResourceCollection;
import com.ralnoro.commons.service.bootstrap.support.resource.BootstrapUtil;
import com.ralnoro.commons.service.bootstrap.support.resource.ResourceServiceBootstrapper;
import com.ralnoro.launcher.representations.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.util.Assert;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

/**
 * Bootstraps Launcher contexts read from META-INF/launcher-contexts.json,
 * skipping those that already exist.
 */
class LauncherContextLoader extends ResourceServiceBootstrapper<Context> {
  private static final Logger LOGGER = LoggerFactory
      .getLogger(LauncherContextLoader.class);

  private static final String FILE_NAME = "META-INF/launcher-contexts.json"; //$NON-NLS-1$

  private static final MediaType CONTEXT_MEDIA_TYPE = MediaType
      .parseMediaType("application/vnd.sas.launcher.context+json"); //$NON-NLS-1$

  private static final MediaType COLLECTION_MEDIA_TYPE = MediaType
      .parseMediaType("application/vnd.sas.collection+json"); //$NON-NLS-1$

  private static final String LAUNCHER_CONTEXTS_URL_ROOT = "/launcher/contexts"; //$NON-NLS-1$

  /**
   * One REST client is used for the lookup and for every create call, and it must be non-null at
   * construction.
   */
  private final RestTemplate rest;

  LauncherContextLoader(LauncherBootstrapProperties bootstrapProperties,
      RestTemplate rest) {
    super(Context.class, bootstrapProperties, FILE_NAME);
    LOGGER.debug("Instantiating Launcher context Loader."); //$NON-NLS-1$
    Assert.notNull(rest);
    this.rest = rest;
  }

  @Override
  public void persistResources(List<Context> resources) {
    LOGGER.debug("Bootstrapping {} contexts.", resources.size()); //$NON-NLS-1$
    // An empty list returns before a token is requested, so no HTTP call is made.
    if (resources.size() == 0) {
      LOGGER.debug("No Launcher contexts have been provided to Launcher context loader. Nothing to do."); //$NON-NLS-1$
    } else {
      final OAuth2AccessToken accessToken = this.getAccessToken();
      // Filtering happens once, before any POST. Duplicate names in the input are not collapsed,
      // so a new name listed twice is posted twice.
      resources = filterExisting(resources, accessToken);
      // A failing POST rethrows out of forEach, so contexts after it are not attempted, while
      // those before it stay created.
      resources.forEach(context -> createContext(context, accessToken));
      LOGGER.debug("Launcher context bootstrapping completed."); //$NON-NLS-1$
    }
  }

  /**
   * Builds a name filter in which each value is wrapped in single quotes, so a context named Batch
   * contributes 'Batch'.
   */
  private String generateContextFilter(List<Context> contexts) {
    return BootstrapUtil.generateFilter(contexts, "name", context -> "'" + context.getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  private List<Context> filterExisting(List<Context> contexts,
      OAuth2AccessToken accessToken) {
    String filter = generateContextFilter(contexts);
    LOGGER.trace("Searching for contexts using filter {}", filter); //$NON-NLS-1$
    // Works on a copy so the caller's list is left unchanged.
    List<Context> filteredContexts = new ArrayList<>(contexts);
    try {
      HttpHeaders headers = BootstrapUtil.generateHttpHeaders(accessToken,
          COLLECTION_MEDIA_TYPE, null);
      HttpEntity<?> request = new HttpEntity<>(headers);

      ResponseEntity<ResourceCollection<Context>> response =
          rest.exchange(LAUNCHER_CONTEXTS_URL_ROOT + "?filter={filter}", HttpMethod.GET, //$NON-NLS-1$
              request, new ParameterizedTypeReference<ResourceCollection<Context>>() {
          }, filter);
      ResourceCollection<Context> existingContexts = response.getBody();

      LOGGER.trace(
          "Attempting to bootstrap {} Launcher contexts - found {} launcher contexts", //$NON-NLS-1$
          contexts.size(), existingContexts.getCount());
      // Matching is by exact name only, and other context fields are not compared.
      final List<String> existingContextNames = existingContexts.getItems().stream()
          .map(Context::getName).collect(Collectors.toList());
      // The check avoids walking the list just to log when trace output is off.
      if (LOGGER.isTraceEnabled()) {
        filteredContexts.forEach(context -> {
          if (existingContextNames.contains(context.getName())) {
            LOGGER.trace(
                "Launcher context bootstrapping found context {}, removing from bootstrap list.", //$NON-NLS-1$
                context.getName());
          }
        });
      }
      // For example, given A, B and C with only B on the server, A and C are returned for
      // creation.
      filteredContexts
          .removeIf(filteredContext -> existingContextNames.contains(filteredContext
              .getName()));
    } catch (HttpStatusCodeException cause) {
      LOGGER.debug("Error checking for Launcher contexts {} {}", contexts, //$NON-NLS-1$
          cause.getMessage());
      // Rethrowing means no context is created when the existence check fails.
      throw cause;
    }
    return filteredContexts;
  }

  private void createContext(Context context, OAuth2AccessToken accessToken) {
    try {
      // The context media type is passed for both media-type arguments, since the request body and
      // the response are each a single context.
      HttpHeaders headers = BootstrapUtil.generateHttpHeaders(accessToken,
          CONTEXT_MEDIA_TYPE, CONTEXT_MEDIA_TYPE);
      HttpEntity<Context> request = new HttpEntity<>(context, headers);
      ResponseEntity<Context> response = rest.exchange(LAUNCHER_CONTEXTS_URL_ROOT,
          HttpMethod.POST, request, Context.class);
      LOGGER.debug("Created Launcher context {}", response.getBody()); //$NON-NLS-1$
    } catch (HttpStatusCodeException cause) {
      LOGGER.error(LogMessages.CONTEXT_CREATION_ERROR, context, cause.getMessage());
      throw cause;
    }
  }
}
