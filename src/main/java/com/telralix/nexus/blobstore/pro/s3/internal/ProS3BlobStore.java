/*
 * Extends the S3 blob store so that its blobs can hand out a time-limited pre-signed S3 URL
 * instead of serving the content directly. The overridden blob initializer makes the store build
 * every blob as a ProS3Blob. That blob's getRedirectUrl first checks the store's "s3" attribute
 * preSignedUrlEnabled, then asks the shared license check, and only when both pass builds a
 * pre-signed request. The request points at the blob's content path in the configured bucket and
 * expires preSignedUrlDuration after the injected clock's current time. It also sets the download
 * disposition and content type of the response, and any failure during generation yields an empty
 * Optional instead of an exception.
 */
package com.telralix.nexus.blobstore.pro.s3.internal;

import com.amazonaws.HttpMethod;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import jakarta.inject.Inject;

import java.net.URL;
import java.time.Duration;
import java.util.Date;
import java.util.Optional;

import org.sonatype.nexus.blobstore.BlobIdLocationResolver;
import org.sonatype.nexus.blobstore.BlobSupport;
import org.sonatype.nexus.blobstore.api.BlobId;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.metrics.BlobStoreMetricsService;
import org.sonatype.nexus.blobstore.api.softdeleted.SoftDeletedBlobIndex;
import org.sonatype.nexus.blobstore.quota.BlobStoreQuotaUsageChecker;
import org.sonatype.nexus.blobstore.s3.internal.AmazonS3Factory;
import org.sonatype.nexus.blobstore.s3.internal.BucketManager;
import org.sonatype.nexus.blobstore.s3.internal.S3BlobStore;
import org.sonatype.nexus.blobstore.s3.internal.S3Copier;
import org.sonatype.nexus.blobstore.s3.internal.S3Uploader;
import org.sonatype.nexus.common.log.DryRunPrefix;
import org.sonatype.nexus.common.time.Clock;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Primary makes Spring prefer this bean over other S3BlobStore candidates, and prototype scope
 * gives each lookup its own store instance.
 */
@Primary
@Component
@ConditionalOnEdition(pro = true, cloud = true)
@Qualifier("S3")
@Scope("prototype")
public class ProS3BlobStore
    extends S3BlobStore
{
  /**
   * Used only to read the current time when computing a URL's expiry.
   */
  private final Clock clock;

  /**
   * Added to the clock's current millis to set the expiry; with the default 300s, a URL made at
   * 1,000,000 ms expires at 1,300,000 ms.
   */
  private final Duration preSignedUrlDuration;

  /**
   * Shared by all blobs of this store; its cached answer decides whether a URL may be generated.
   */
  private final ProS3BlobStoreLicenseCheck proS3BlobStoreLicenseCheck;

  /**
   * All but the last three arguments go unchanged to the base S3 store; the URL lifetime comes
   * from nexus.s3.preSignedUrl.duration and defaults to 300 seconds.
   */
  @Inject
  public ProS3BlobStore(final AmazonS3Factory amazonS3Factory,
                        final BlobIdLocationResolver blobIdLocationResolver,
                        final S3Uploader uploader,
                        final S3Copier copier,
                        @Value("${nexus.s3.preferAsyncCleanup:true}") final boolean preferAsyncCleanup,
                        @Qualifier("S3") final BlobStoreMetricsService<S3BlobStore> metricsService,
                        final SoftDeletedBlobIndex deletedBlobIndex,
                        final DryRunPrefix dryRunPrefix,
                        final BucketManager bucketManager,
                        final BlobStoreQuotaUsageChecker blobStoreQuotaUsageChecker,
                        final Clock clock,
                        @Value("${nexus.s3.preSignedUrl.duration:300s}") final Duration preSignedUrlDuration,
                        final ProS3BlobStoreLicenseCheck proS3BlobStoreLicenseCheck)
  {
    super(
        amazonS3Factory,
        blobIdLocationResolver,
        uploader,
        copier,
        preferAsyncCleanup,
        metricsService,
        deletedBlobIndex,
        dryRunPrefix,
        bucketManager,
        blobStoreQuotaUsageChecker);
    // A null clock or license check fails here with NullPointerException, not later during URL
    // generation.
    this.clock = Preconditions.checkNotNull(clock);
    this.preSignedUrlDuration = preSignedUrlDuration;
    this.proS3BlobStoreLicenseCheck = Preconditions.checkNotNull(proS3BlobStoreLicenseCheck);
  }

  /**
   * Every blob this store builds comes from this function, so each one gets the redirect behaviour
   * below.
   */
  @Override
  protected Function<BlobId, BlobSupport> s3BlobInitializer() {
    return id -> new ProS3Blob(id);
  }

  /**
   * A non-static inner class, so each blob reads its enclosing store's clock, URL duration and
   * license check.
   */
  public class ProS3Blob
      extends S3Blob
  {
    protected ProS3Blob(final BlobId blobId) {
      super(ProS3BlobStore.this, blobId);
      log.debug("ProS3Blob created for: {}", blobId);
    }

    @Override
    public Optional<URL> getRedirectUrl(final String httpMethod, final String fileName, final String contentType) {
      Boolean preSignedUrlEnabled = getPreSignedUrlEnabled();
      String blobStoreName = getBlobStoreConfiguration().getName();

      // Null means the attribute is unset and counts as disabled; the explicit check also keeps
      // unboxing a null Boolean from throwing. The flag is read before the license, so stores that
      // have not enabled the feature never trigger a license verification.
      if (preSignedUrlEnabled != null && preSignedUrlEnabled) {
        if (proS3BlobStoreLicenseCheck.isLicenseValid()) {
          log.debug("Generating Pre-signed URL for: '{}' with content type: '{}' in blob store '{}'",
              fileName, contentType, blobStoreName);
          return generatePreSignedUrl(httpMethod, fileName, contentType);
        }
        else {
          log.debug("License is not valid. Pre-signed URL not generated for '{}'", blobStoreName);
        }
      }
      else {
        log.debug("Pre-signed URL is not enabled for: '{}'", blobStoreName);
      }

      return Optional.empty();
    }

    /**
     * Reads the per-store flag from the "s3" attribute group; the result may be null, which the
     * caller treats as disabled.
     */
    private Boolean getPreSignedUrlEnabled() {
      BlobStoreConfiguration blobStoreConfiguration = getBlobStoreConfiguration();

      return blobStoreConfiguration.attributes("s3")
          .get("preSignedUrlEnabled", Boolean.class);
    }

    private Optional<URL> generatePreSignedUrl(
        final String httpMethod,
        final String fileName,
        final String contentType)
    {
      // The catch covers both an unknown method name, since HttpMethod.valueOf rejects names
      // outside the SDK enum such as lowercase "get", and failures inside the S3 client, so
      // callers only ever see an empty Optional.
      try {
        HttpMethod method = HttpMethod.valueOf(httpMethod);
        AmazonS3 s3 = getS3();
        return Optional.of(s3.generatePresignedUrl(
            generatePresignedUrlRequest(
                getResponseHeaderOverrides(fileName, getContentType(contentType)), method)));
      } catch (Exception e) {
        log.error("Failed to generate pre-signed URL for: '{}'", getId(), e);
        return Optional.empty();
      }
    }

    private static ResponseHeaderOverrides getResponseHeaderOverrides(
        final String fileName,
        final String contentType)
    {
      // Makes the response a download; for fileName a.jar the header becomes attachment;
      // filename="a.jar", with the name inserted as given.
      return new ResponseHeaderOverrides()
          .withContentDisposition("attachment; filename=\"%s\"".formatted(fileName))
          .withContentType(contentType);
    }

    // falls back to the content type stored in the blob headers
    private String getContentType(final String contentType) {
      // Only a null argument triggers the fallback; any other value passed in is used as is.
      return Optional.ofNullable(contentType)
          .orElseGet(() -> getHeaders().get("BlobStore.content-type"));
    }

    private GeneratePresignedUrlRequest generatePresignedUrlRequest(
        final ResponseHeaderOverrides responseHeaders,
        final HttpMethod method)
    {
      // The request targets the blob's content path in the configured bucket, and the expiry is
      // absolute: the clock's millis plus the duration, wrapped in a Date.
      return new GeneratePresignedUrlRequest(getConfiguredBucket(), contentPath(getId()), method)
          .withExpiration(new Date(clock.millis() + preSignedUrlDuration.toMillis()))
          .withResponseHeaders(responseHeaders);
    }
  }
}
