// Stand-in for the host repository manager's type of this name, which no registry serves.
package org.sonatype.nexus.blobstore.api.metrics;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Handed to the store by the host; the plug-in only passes it on.
 */
@Qualifier("S3")
@Component
public class BlobStoreMetricsService<B>
{
}
