/*
 * Caches whether the license covers the Pro S3 blob store feature, so that callers such as
 * pre-signed URL generation do not verify the license on every call. All state lives in one atomic
 * reference to an immutable record that holds the last result and the millis when it was obtained.
 * isLicenseValid verifies again when that time is zero, which means never checked or reset, or
 * when the configured frequency has elapsed; otherwise it returns the cached answer. A license
 * change event resets the record to time zero, which forces the next call to verify again.
 */
package com.telralix.nexus.blobstore.pro.s3.internal;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.telralix.nexus.bootstrap.entrypoint.blobstore.pro.s3.ProS3BlobStoreFeature;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;
import com.telralix.nexus.licensing.ext.LicenseChangedEvent;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.licensing.LicensingException;
import org.sonatype.licensing.feature.LicenseFeatureVerifier;
import org.sonatype.nexus.common.event.EventAware;
import org.sonatype.nexus.common.time.Clock;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Verifies the license for the Pro S3 blob store feature and caches the result.
 */
@ConditionalOnEdition(pro = true, cloud = true)
@Component
@Singleton
public class ProS3BlobStoreLicenseCheck
    extends ComponentSupport
    implements EventAware
{
  /**
   * Upper bound, in hours, on the configurable recheck interval.
   */
  public static final long MAX_LICENSE_CHECK_FREQUENCY = 12L;

  private final ProS3BlobStoreFeature proS3BlobStoreFeature;

  private final LicenseFeatureVerifier licenseVerifier;

  private final Clock clock;

  private final Duration licenseCheckFrequency;

  /**
   * A check time of 0 marks a result that has never been verified; real results are stamped with
   * the clock's millis.
   */
  private record LicenseCheckResult(boolean valid, long lastLicenseCheckTime) {}

  /**
   * Starts as invalid and never checked, so the first call always verifies.
   */
  private final AtomicReference<LicenseCheckResult> licenseCheckResult = new AtomicReference<>(
      new LicenseCheckResult(false, 0));

  @Inject
  public ProS3BlobStoreLicenseCheck(final ProS3BlobStoreFeature proS3BlobStoreFeature,
                                    final LicenseFeatureVerifier licenseVerifier,
                                    final Clock clock,
                                    @Value("${nexus.s3pro.licenseCheck.frequency:12h}") final Duration licenseCheckFrequency)
  {
    this.proS3BlobStoreFeature = Preconditions.checkNotNull(proS3BlobStoreFeature);
    this.licenseVerifier = Preconditions.checkNotNull(licenseVerifier);
    this.clock = Preconditions.checkNotNull(clock);
    // Intervals above 12 hours fail construction with IllegalArgumentException; 12h, the default,
    // passes and 13h fails.
    Preconditions.checkArgument(licenseCheckFrequency.compareTo(Duration.ofHours(MAX_LICENSE_CHECK_FREQUENCY)) <= 0,
        "License check frequency must be less than or equal to 12 hours");
    this.licenseCheckFrequency = licenseCheckFrequency;
  }

  @Subscribe
  @AllowConcurrentEvents
  public void on(final LicenseChangedEvent event) {
    log.debug("License changed event received, invalidating license check result");
    // Resetting to time zero drops the cached answer, whatever it was, and forces the next
    // isLicenseValid call to verify.
    licenseCheckResult.set(new LicenseCheckResult(false, 0));
  }

  public boolean isLicenseValid() {
    LicenseCheckResult previousResult = licenseCheckResult.get();
    // There is no lock, so concurrent callers may verify at the same moment; each then stores its
    // own fresh result, and the last write stays.
    if (isFirstTime(previousResult) || isTimeToRecheck(previousResult)) {
      try {
        log.debug("Checking License");
        licenseVerifier.verifyLicenseAndFeature(proS3BlobStoreFeature);
        licenseCheckResult.set(new LicenseCheckResult(true, clock.millis()));
        return true;
      }
      catch (LicensingException e) {
        log.warn("PRO License check error: {}", e.getMessage());
        // Failures are stamped with the current time too, so a failed result is cached for a full
        // interval instead of being retried on every call.
        licenseCheckResult.set(new LicenseCheckResult(false, clock.millis()));
        return false;
      }
    }
    else {
      log.debug("Returning cached License with check result: '{}'", previousResult.valid());
      return previousResult.valid();
    }
  }

  private boolean isTimeToRecheck(final LicenseCheckResult previousResult) {
    long lastLicenseCheckTime = previousResult.lastLicenseCheckTime();
    // With the default 12h the interval is 43,200,000 ms, so a result stamped at T is reused until
    // T plus 43,200,000.
    if (clock.millis() - lastLicenseCheckTime >= licenseCheckFrequency.toMillis()) {
      return true;
    }
    return false;
  }

  private static boolean isFirstTime(final LicenseCheckResult previousResult) {
    if (previousResult.lastLicenseCheckTime() == 0) {
      return true;
    }
    return false;
  }
}
