// Stand-in for the host repository manager's type of this name, which no registry serves.
package org.sonatype.nexus.blobstore.s3.internal;

import com.amazonaws.services.s3.AmazonS3;
import com.google.common.base.Function;

import java.util.Map;
import java.util.UUID;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.blobstore.BlobIdLocationResolver;
import org.sonatype.nexus.blobstore.BlobSupport;
import org.sonatype.nexus.blobstore.api.BlobId;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.metrics.BlobStoreMetricsService;
import org.sonatype.nexus.blobstore.api.softdeleted.SoftDeletedBlobIndex;
import org.sonatype.nexus.blobstore.quota.BlobStoreQuotaUsageChecker;
import org.sonatype.nexus.common.log.DryRunPrefix;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The base S3 blob store: one per configured store, so the host asks for a new bean each time.
 * It only names blobs and their object keys; nothing is uploaded.
 */
@Component
@Qualifier("S3")
@Scope("prototype")
public class S3BlobStore
    extends ComponentSupport
{
  private final AmazonS3Factory amazonS3Factory;

  private final BlobIdLocationResolver blobIdLocationResolver;

  private BlobStoreConfiguration blobStoreConfiguration;

  private AmazonS3 s3;

  public S3BlobStore(final AmazonS3Factory amazonS3Factory,
                     final BlobIdLocationResolver blobIdLocationResolver,
                     final S3Uploader uploader,
                     final S3Copier copier,
                     @Value("${nexus.s3.preferAsyncCleanup:true}") final boolean preferAsyncCleanup,
                     @Qualifier("S3") final BlobStoreMetricsService<S3BlobStore> metricsService,
                     final SoftDeletedBlobIndex deletedBlobIndex,
                     final DryRunPrefix dryRunPrefix,
                     final BucketManager bucketManager,
                     final BlobStoreQuotaUsageChecker blobStoreQuotaUsageChecker)
  {
    this.amazonS3Factory = amazonS3Factory;
    this.blobIdLocationResolver = blobIdLocationResolver;
  }

  /**
   * Takes the store's configuration and makes its S3 client from it.
   */
  public void init(final BlobStoreConfiguration configuration) {
    this.blobStoreConfiguration = configuration;
    this.s3 = amazonS3Factory.create(configuration);
  }

  /**
   * Creates a blob under a new id, carrying the headers it is stored with.
   */
  public BlobSupport create(final Map<String, String> headers) {
    BlobSupport blob = s3BlobInitializer().apply(new BlobId(UUID.randomUUID().toString()));
    blob.getHeaders().putAll(headers);
    return blob;
  }

  public BlobStoreConfiguration getBlobStoreConfiguration() {
    return blobStoreConfiguration;
  }

  public AmazonS3 getS3() {
    return s3;
  }

  public String getConfiguredBucket() {
    return blobStoreConfiguration.attributes("s3").get("bucket", String.class);
  }

  /**
   * The object key that holds the blob's content.
   */
  protected String contentPath(final BlobId blobId) {
    return "content/" + blobIdLocationResolver.getLocation(blobId) + ".bytes";
  }

  protected Function<BlobId, BlobSupport> s3BlobInitializer() {
    return id -> new S3Blob(this, id);
  }

  public static class S3Blob
      extends BlobSupport
  {
    public S3Blob(final S3BlobStore store, final BlobId blobId) {
      super(blobId);
    }
  }
}
