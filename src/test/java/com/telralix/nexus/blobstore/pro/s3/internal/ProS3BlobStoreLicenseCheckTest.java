/*
 * Drives the licence check with a clock the test moves by hand and a mocked verifier, counting
 * verifier calls to show when a result is reused and when it is verified again. The tests cover
 * caching of both outcomes over a twelve-hour frequency, a licence-changed event forcing the next
 * verification, and construction rejecting a longer frequency.
 */
package com.telralix.nexus.blobstore.pro.s3.internal;

import com.google.common.eventbus.EventBus;
import com.telralix.nexus.bootstrap.entrypoint.blobstore.pro.s3.ProS3BlobStoreFeature;
import com.telralix.nexus.bootstrap.entrypoint.licensing.NexusProfessionalFeature;
import com.telralix.nexus.licensing.ext.LicenseChangedEvent;

import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.sonatype.licensing.LicensingException;
import org.sonatype.licensing.feature.LicenseFeatureVerifier;
import org.sonatype.nexus.common.time.Clock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

class ProS3BlobStoreLicenseCheckTest
{
  private static final long TWELVE_HOURS = Duration.ofHours(12).toMillis();

  /**
   * Read by the clock below on every call, so adding to it moves the check's time.
   */
  private long now = 1_000_000;

  private final Clock clock = new Clock()
  {
    @Override
    public long millis() {
      return now;
    }
  };

  private final LicenseFeatureVerifier verifier = mock(LicenseFeatureVerifier.class);

  private final ProS3BlobStoreFeature feature = new ProS3BlobStoreFeature(new NexusProfessionalFeature());

  private final ProS3BlobStoreLicenseCheck check = new ProS3BlobStoreLicenseCheck(feature, verifier, clock,
      Duration.ofHours(12));

  /**
   * The call count is cumulative since the test began, because the mock records every call.
   */
  private void assertVerified(final boolean valid, final int times) throws LicensingException {
    assertEquals(valid, check.isLicenseValid());
    verify(verifier, times(times)).verifyLicenseAndFeature(feature);
  }

  @Test
  void validAndInvalidResultsAreCachedUntilTheFrequencyElapses() throws LicensingException {
    assertVerified(true, 1);
    // One millisecond short of twelve hours the cached true is still returned, though the verifier
    // now throws, so the count stays at 1.
    now += TWELVE_HOURS - 1;
    doThrow(new LicensingException("expired")).when(verifier).verifyLicenseAndFeature(feature);
    assertVerified(true, 1);
    // At exactly twelve hours the cache is stale: the second verification throws and gives false.
    now += 1;
    assertVerified(false, 2);
    // A refusal is cached the same way, so the verifier, now passing again, is not asked until the
    // next twelve hours are up.
    now += TWELVE_HOURS - 1;
    doNothing().when(verifier).verifyLicenseAndFeature(feature);
    assertVerified(false, 2);
    now += 1;
    assertVerified(true, 3);
  }

  @Test
  void licenseChangedEventMakesTheNextCallVerify() throws LicensingException {
    EventBus eventBus = new EventBus();
    // Registering on a Guava event bus delivers the posted event to the check's subscriber method.
    eventBus.register(check);
    assertVerified(true, 1);
    eventBus.post(new LicenseChangedEvent());
    // The count rises to 2 with the clock unmoved, so only the event caused the new verification.
    assertVerified(true, 2);
  }

  @Test
  void frequencyOverTwelveHoursFailsConstruction() {
    // Twelve hours plus one millisecond is refused, while exactly twelve hours is accepted in the
    // fields above.
    assertThrows(IllegalArgumentException.class, () -> new ProS3BlobStoreLicenseCheck(feature, verifier, clock,
        Duration.ofHours(12).plusMillis(1)));
  }
}
