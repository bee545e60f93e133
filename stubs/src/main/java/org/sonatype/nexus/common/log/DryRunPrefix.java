// Stand-in for the host repository manager's type of this name, which no registry serves.
package org.sonatype.nexus.common.log;

import org.springframework.stereotype.Component;

/**
 * Handed to the store by the host; the plug-in only passes it on.
 */
@Component
public class DryRunPrefix
{
}
