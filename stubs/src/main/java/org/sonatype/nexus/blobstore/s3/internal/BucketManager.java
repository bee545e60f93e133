// Stand-in for the host repository manager's type of this name, which no registry serves.
package org.sonatype.nexus.blobstore.s3.internal;

import org.springframework.stereotype.Component;

/**
 * Handed to the store by the host; the plug-in only passes it on.
 */
@Component
public class BucketManager
{
}
