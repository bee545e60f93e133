// Stand-in for the host repository manager's type of this name, which no registry serves.
package org.sonatype.nexus.blobstore.api;

import java.util.HashMap;
import java.util.Map;

/**
 * A named blob store's settings, grouped by attribute section such as "s3".
 */
public class BlobStoreConfiguration
{
  private final String name;

  private final Map<String, Attributes> sections = new HashMap<>();

  public BlobStoreConfiguration(final String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * The section of this name, made empty on first use; a missing key reads as null.
   */
  public Attributes attributes(final String section) {
    return sections.computeIfAbsent(section, key -> new Attributes());
  }

  public static class Attributes
  {
    private final Map<String, Object> values = new HashMap<>();

    public <T> T get(final String key, final Class<T> type) {
      return type.cast(values.get(key));
    }

    public Attributes set(final String key, final Object value) {
      values.put(key, value);
      return this;
    }
  }
}
