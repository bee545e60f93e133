// Stand-in for the host repository manager's type of this name, which no registry serves.
package org.sonatype.nexus.blobstore;

import org.sonatype.nexus.blobstore.api.BlobId;
import org.springframework.stereotype.Component;

/**
 * Spreads blobs over directories named by their id's first characters.
 */
@Component
public class BlobIdLocationResolver
{
  public String getLocation(final BlobId blobId) {
    String id = blobId.value();
    return id.substring(0, Math.min(2, id.length())) + "/" + id;
  }
}
