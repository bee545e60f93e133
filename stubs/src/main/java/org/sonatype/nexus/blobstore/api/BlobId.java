// Stand-in for the host repository manager's type of this name, which no registry serves.
package org.sonatype.nexus.blobstore.api;

/**
 * Identifies a blob within its store.
 */
public record BlobId(String value)
{
  @Override
  public String toString() {
    return value;
  }
}
