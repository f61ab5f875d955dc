/*
 * Message identifiers used when logging errors from the context loader.
 */
package com.ralnoro.launcher.bootstrap;

import com.ralnoro.commons.logging.MessageId;

public enum LogMessages implements MessageId {
  CONTEXT_CREATION_ERROR;
}
