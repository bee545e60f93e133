// Stand-in for the host repository manager's type of this name, which no registry serves.
package org.sonatype.nexus.blobstore.s3.internal;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;

import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration.Attributes;
import org.springframework.stereotype.Component;

/**
 * Makes a store's S3 client from its "s3" attributes: region, accessKeyId, secretAccessKey and an
 * optional endpoint for S3-compatible servers.
 */
@Component
public class AmazonS3Factory
{
  public AmazonS3 create(final BlobStoreConfiguration configuration) {
    Attributes s3 = configuration.attributes("s3");
    String region = s3.get("region", String.class);
    String endpoint = s3.get("endpoint", String.class);
    AmazonS3ClientBuilder builder = AmazonS3ClientBuilder.standard()
        .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(
            s3.get("accessKeyId", String.class), s3.get("secretAccessKey", String.class))));
    if (endpoint == null) {
      builder.withRegion(region);
    }
    else {
      builder.withEndpointConfiguration(new EndpointConfiguration(endpoint, region)).withPathStyleAccessEnabled(true);
    }
    return builder.build();
  }
}
