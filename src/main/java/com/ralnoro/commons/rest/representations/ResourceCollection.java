package com.ralnoro.commons.rest.representations;

import java.util.List;

/**
 * A collection response: the number of items and the items.
 */
public class ResourceCollection<T> {
  private int count;
  private List<T> items;

  public int getCount() {
    return count;
  }

  public List<T> getItems() {
    return items;
  }
}
