// Stand-in for the host repository manager's type of this name, which no registry serves.
package org.sonatype.nexus.blobstore;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.sonatype.nexus.blobstore.api.BlobId;

/**
 * A stored blob and the headers it was stored with.
 */
public abstract class BlobSupport
{
  private final BlobId blobId;

  private final Map<String, String> headers = new HashMap<>();

  protected BlobSupport(final BlobId blobId) {
    this.blobId = blobId;
  }

  public BlobId getId() {
    return blobId;
  }

  public Map<String, String> getHeaders() {
    return headers;
  }

  /**
   * A URL the client may be sent to for this blob instead of being served by the host; none here.
   */
  public Optional<URL> getRedirectUrl(final String httpMethod, final String fileName, final String contentType) {
    return Optional.empty();
  }
}
