// Stand-in for the host repository manager's type of this name, which no registry serves.
package org.sonatype.nexus.common.event;

/**
 * Marks a component whose subscriber methods the host registers on its event bus.
 */
public interface EventAware
{
}
