package com.ralnoro.commons.logging;

/**
 * Creates loggers that write through SLF4J.
 */
public final class LoggerFactory {
  private LoggerFactory() {
  }

  public static Logger getLogger(Class<?> type) {
    return new Logger(org.slf4j.LoggerFactory.getLogger(type));
  }
}
