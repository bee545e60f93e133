// Stand-in for the host licensing library's type of this name, which no registry serves.
package org.sonatype.licensing.feature;

import com.telralix.nexus.licensing.ext.AbstractNexusFeature;

import org.sonatype.licensing.LicensingException;
import org.springframework.stereotype.Component;

/**
 * The host's licence verifier. No licence is installed here and none can be made, so it refuses
 * every feature; tests hand in a verifier of their own.
 */
@Component
public class LicenseFeatureVerifier
{
  public void verifyLicenseAndFeature(final AbstractNexusFeature feature) throws LicensingException {
    throw new LicensingException("No licence is installed for feature " + feature.getId());
  }
}
