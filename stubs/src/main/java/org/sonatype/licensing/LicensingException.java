// Stand-in for the host licensing library's type of this name, which no registry serves.
package org.sonatype.licensing;

/**
 * Thrown when the installed licence does not grant a feature.
 */
public class LicensingException
    extends Exception
{
  public LicensingException(final String message) {
    super(message);
  }
}
