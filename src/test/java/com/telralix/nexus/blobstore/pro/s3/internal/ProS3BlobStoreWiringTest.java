/*
 * Boots the example host with nexus.edition on the command line and checks which "S3" store bean
 * it hands out. The pro edition gives the pro store, whose blobs are pro blobs; any other edition
 * gives the base store and no licence-check bean.
 */
package com.telralix.nexus.blobstore.pro.s3.internal;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.sonatype.nexus.blobstore.s3.internal.S3BlobStore;
import org.sonatype.nexus.example.ExampleHost;
import org.springframework.context.ConfigurableApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProS3BlobStoreWiringTest
{
  @Test
  void proEditionServesProS3BlobStore() {
    try (ConfigurableApplicationContext context = ExampleHost.start("--nexus.edition=pro")) {
      S3BlobStore store = context.getBean(ExampleHost.class).newS3BlobStore();
      assertInstanceOf(ProS3BlobStore.class, store);
      assertInstanceOf(ProS3BlobStore.ProS3Blob.class, store.create(Map.of()));
    }
  }

  @Test
  void communityEditionServesTheBaseStoreWithoutLicenseCheck() {
    try (ConfigurableApplicationContext context = ExampleHost.start("--nexus.edition=community")) {
      // Exact class equality, since an instance-of check would also pass for the pro subclass.
      assertEquals(S3BlobStore.class, context.getBean(ExampleHost.class).newS3BlobStore().getClass());
      assertTrue(context.getBeansOfType(ProS3BlobStoreLicenseCheck.class).isEmpty());
    }
  }
}
