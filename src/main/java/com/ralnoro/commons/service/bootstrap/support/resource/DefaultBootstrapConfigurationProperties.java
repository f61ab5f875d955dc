package com.ralnoro.commons.service.bootstrap.support.resource;

/**
 * Settings of a bootstrapper: whether it runs.
 */
public class DefaultBootstrapConfigurationProperties {
  private boolean enabled = true;

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
