/*
 * Builds a pro S3 store with a fixed clock, a mocked verifier and a 300-second URL lifetime, then
 * checks the redirect URLs its blobs give. A GET yields a pre-signed URL for the blob's content
 * key, expiring relative to the store's clock, with response headers taken from the arguments or
 * from the stored content type. Disabled stores, unknown or null methods and a refused licence
 * yield no URL.
 */
package com.telralix.nexus.blobstore.pro.s3.internal;

import com.telralix.nexus.bootstrap.entrypoint.blobstore.pro.s3.ProS3BlobStoreFeature;
import com.telralix.nexus.bootstrap.entrypoint.licensing.NexusProfessionalFeature;
import com.telralix.nexus.licensing.ext.LicenseChangedEvent;

import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.sonatype.licensing.LicensingException;
import org.sonatype.licensing.feature.LicenseFeatureVerifier;
import org.sonatype.nexus.blobstore.BlobIdLocationResolver;
import org.sonatype.nexus.blobstore.BlobSupport;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.s3.internal.AmazonS3Factory;
import org.sonatype.nexus.common.time.Clock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verifyNoInteractions;

class ProS3BlobStoreTest
{
  // the store's clock reads 1000s ahead, so the expiry shows that the clock is the one used
  private final long clockMillis = System.currentTimeMillis() + 1_000_000;

  private final Clock clock = new Clock()
  {
    @Override
    public long millis() {
      return clockMillis;
    }
  };

  private final LicenseFeatureVerifier verifier = mock(LicenseFeatureVerifier.class);

  private final ProS3BlobStoreLicenseCheck licenseCheck = new ProS3BlobStoreLicenseCheck(
      new ProS3BlobStoreFeature(new NexusProfessionalFeature()), verifier, clock, Duration.ofHours(12));

  /**
   * The nulls fill collaborators the store only passes on; the last three arguments are the clock,
   * the URL lifetime and the licence check.
   */
  private final ProS3BlobStore store = new ProS3BlobStore(new AmazonS3Factory(), new BlobIdLocationResolver(),
      null, null, true, null, null, null, null, null, clock, Duration.ofSeconds(300), licenseCheck);

  /**
   * Each call gives the store a fresh configuration through init; a null flag tests the setting
   * being absent.
   */
  private BlobSupport blob(final Boolean preSignedUrlEnabled) {
    BlobStoreConfiguration configuration = new BlobStoreConfiguration("photos");
    configuration.attributes("s3").set("bucket", "my-bucket").set("region", "us-east-1")
        .set("accessKeyId", "AKIDEXAMPLE").set("secretAccessKey", "example-secret")
        .set("preSignedUrlEnabled", preSignedUrlEnabled);
    store.init(configuration);
    // The stored content type is what the URL falls back to when the caller gives none.
    return store.create(Map.of("BlobStore.content-type", "image/png"));
  }

  @Test
  void preSignedUrlForTheBlobsContentExpiresAtClockPlusDuration() {
    BlobSupport blob = blob(true);
    URL url = blob.getRedirectUrl("GET", "cat.png", "text/plain").orElseThrow();
    String query = URLDecoder.decode(url.getQuery(), StandardCharsets.UTF_8);
    // Pulls out the X-Amz-Expires value, the lifetime in seconds.
    long expires = Long.parseLong(query.replaceAll(".*X-Amz-Expires=(\\d+).*", "$1"));

    // No endpoint is set, so the factory builds a region client and the bucket appears in the host
    // name rather than the path.
    assertTrue(url.getHost().startsWith("my-bucket."), url::toString);
    String id = blob.getId().value();
    // The key is "content/", the id's first two characters, the id and ".bytes", as contentPath
    // and the location resolver build it.
    assertEquals("/content/" + id.substring(0, 2) + "/" + id + ".bytes", url.getPath());
    // The clock is 1000 s ahead and the lifetime is 300 s, so the signer, counting from real time,
    // gives about 1300; the lower bound allows up to 10 s of test run time.
    assertTrue(expires > 1290 && expires <= 1300, url::toString);
    assertTrue(query.contains("response-content-disposition=attachment; filename=\"cat.png\""), query);
    assertTrue(query.contains("response-content-type=text/plain"), query);

    String stored = blob.getRedirectUrl("GET", "cat.png", null).orElseThrow().getQuery();
    assertTrue(URLDecoder.decode(stored, StandardCharsets.UTF_8).contains("response-content-type=image/png"));
  }

  @Test
  void noUrlWhenDisabledUnlicensedOrMethodUnknown() throws LicensingException {
    assertTrue(blob(false).getRedirectUrl("GET", "cat.png", null).isEmpty());
    assertTrue(blob(null).getRedirectUrl("GET", "cat.png", null).isEmpty());
    // Neither disabled store consulted the licence at all.
    verifyNoInteractions(verifier);

    BlobSupport blob = blob(true);
    assertTrue(blob.getRedirectUrl("FETCH", "cat.png", null).isEmpty());
    assertTrue(blob.getRedirectUrl(null, "cat.png", null).isEmpty());

    doThrow(new LicensingException("refused")).when(verifier).verifyLicenseAndFeature(any());
    // Calling the subscriber method directly drops any cached result, so the next GET verifies and
    // meets the refusal.
    licenseCheck.on(new LicenseChangedEvent());
    assertTrue(blob.getRedirectUrl("GET", "cat.png", null).isEmpty());
  }
}
