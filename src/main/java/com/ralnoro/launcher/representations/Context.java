package com.ralnoro.launcher.representations;

/**
 * A Launcher context, known by its name.
 */
public class Context {
  private String name;
  private String description;

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  @Override
  public String toString() {
    return "Context " + name; //$NON-NLS-1$
  }
}
