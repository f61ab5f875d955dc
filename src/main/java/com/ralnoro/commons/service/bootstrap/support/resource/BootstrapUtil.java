/*
 * Static helpers for bootstrap requests: a filter that matches resources by one field, and the
 * headers each request carries.
 */
package com.ralnoro.commons.service.bootstrap.support.resource;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.security.oauth2.common.OAuth2AccessToken;

/**
 * Builds the filters and headers of bootstrap requests.
 */
public final class BootstrapUtil {
  private BootstrapUtil() {
  }

  public static <T> String generateFilter(List<T> resources, String field,
      Function<T, String> value) {
    // The value function must add any quoting itself; values 'a' and 'b' for field name give
    // in(name,'a','b'), and an empty list gives in(name,).
    return resources.stream().map(value)
        .collect(Collectors.joining(",", "in(" + field + ",", ")")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  public static HttpHeaders generateHttpHeaders(OAuth2AccessToken accessToken, MediaType accept,
      MediaType contentType) {
    HttpHeaders headers = new HttpHeaders();
    // A null token leaves out the Authorization header, which is what requests sent without client
    // settings look like.
    if (accessToken != null) {
      headers.setBearerAuth(accessToken.getValue());
    }
    headers.setAccept(List.of(accept));
    headers.setContentType(contentType);
    return headers;
  }
}
