/*
 * Binds settings under the sas.bootstrap.launcher prefix onto the shared bootstrap property set
 * and adds no fields of its own.
 */
package com.ralnoro.launcher.bootstrap;

import com.ralnoro.commons.service.bootstrap.support.resource.DefaultBootstrapConfigurationProperties;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("sas.bootstrap.launcher")
class LauncherBootstrapProperties
    extends DefaultBootstrapConfigurationProperties {
}
