// Example start that does the host repository manager's part, which no registry serves.
package org.sonatype.nexus.example;

import java.net.URL;
import java.util.Map;
import java.util.Optional;

import org.sonatype.nexus.blobstore.BlobSupport;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.s3.internal.S3BlobStore;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.Banner;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;

/**
 * Boots the plug-in beside the host's stand-ins, configures the "S3" blob store from the command
 * line, stores a blob and asks it for a redirect URL.
 */
@SpringBootApplication(scanBasePackages = {"com.telralix.nexus", "org.sonatype.nexus", "org.sonatype.licensing"})
public class ExampleHost
{
  private final ObjectProvider<S3BlobStore> s3BlobStores;

  public ExampleHost(@Qualifier("S3") final ObjectProvider<S3BlobStore> s3BlobStores) {
    this.s3BlobStores = s3BlobStores;
  }

  /**
   * A new "S3" blob store, as the host makes one for each configured store; @Primary decides which.
   */
  public S3BlobStore newS3BlobStore() {
    return s3BlobStores.getObject();
  }

  public static ConfigurableApplicationContext start(final String... args) {
    return new SpringApplicationBuilder(ExampleHost.class)
        .bannerMode(Banner.Mode.OFF)
        .logStartupInfo(false)
        .properties("logging.level.root=warn", "logging.level.com.amazonaws.util=error")
        .run(args);
  }

  public static void main(final String[] args) {
    try (ConfigurableApplicationContext context = start(args)) {
      Environment env = context.getEnvironment();
      S3BlobStore store = context.getBean(ExampleHost.class).newS3BlobStore();
      BlobStoreConfiguration configuration = new BlobStoreConfiguration(env.getRequiredProperty("store"));
      configuration.attributes("s3")
          .set("bucket", env.getRequiredProperty("bucket"))
          .set("region", env.getRequiredProperty("region"))
          .set("endpoint", env.getProperty("endpoint"))
          .set("accessKeyId", env.getRequiredProperty("accessKeyId"))
          .set("secretAccessKey", env.getRequiredProperty("secretAccessKey"))
          .set("preSignedUrlEnabled", env.getProperty("preSignedUrlEnabled", Boolean.class));
      store.init(configuration);
      BlobSupport blob = store.create(Map.of("BlobStore.content-type", env.getRequiredProperty("storedContentType")));
      Optional<URL> url = blob.getRedirectUrl(
          env.getProperty("method"), env.getRequiredProperty("fileName"), env.getProperty("contentType"));
      System.out.println("store: " + store.getClass().getName());
      System.out.println(url.map(u -> "redirect URL: " + u).orElse("no redirect URL given"));
    }
  }
}
