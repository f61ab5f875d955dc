package com.ralnoro.commons.logging;

/**
 * Id of a log message whose text is read from the resource bundle named after the implementing
 * class.
 */
public interface MessageId {
  String name();
}
