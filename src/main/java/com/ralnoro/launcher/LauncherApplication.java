/*
 * Runs Spring Boot from this class, passing command-line arguments that can override settings such
 * as sas.services.url.
 */
package com.ralnoro.launcher;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Starts the Launcher bootstrap.
 */
@SpringBootApplication
public class LauncherApplication {
  public static void main(String[] args) {
    SpringApplication.run(LauncherApplication.class, args);
  }
}
