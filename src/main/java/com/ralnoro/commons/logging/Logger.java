/*
 * Wraps an SLF4J logger: trace and debug pass their {} format straight through, while error first
 * looks up its format text by message id.
 */
package com.ralnoro.commons.logging;

import java.util.ResourceBundle;

/**
 * Logs with {} placeholders through SLF4J; errors are logged by message id.
 */
public final class Logger {
  private final org.slf4j.Logger delegate;

  Logger(org.slf4j.Logger delegate) {
    this.delegate = delegate;
  }

  public boolean isTraceEnabled() {
    return delegate.isTraceEnabled();
  }

  public void trace(String format, Object... arguments) {
    delegate.trace(format, arguments);
  }

  public void debug(String format, Object... arguments) {
    delegate.debug(format, arguments);
  }

  public void error(MessageId id, Object... arguments) {
    // The bundle is named by the id's runtime class and keyed by name(); a missing bundle or key
    // throws MissingResourceException.
    delegate.error(ResourceBundle.getBundle(id.getClass().getName()).getString(id.name()), arguments);
  }
}
