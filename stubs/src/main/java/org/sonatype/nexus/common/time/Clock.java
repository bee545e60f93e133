// Stand-in for the host repository manager's type of this name, which no registry serves.
package org.sonatype.nexus.common.time;

import org.springframework.stereotype.Component;

/**
 * The host's clock; tests hand in one that reads a fixed time.
 */
@Component
public class Clock
{
  public long millis() {
    return System.currentTimeMillis();
  }
}
