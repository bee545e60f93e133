/*
 * Defines the licensing feature with id "ProS3BlobStore" that the Pro S3 license check asks the
 * verifier to confirm. On construction it registers itself as a sub-feature of the professional
 * feature. Its name, description and short name come from a message bundle whose defaults are all
 * "Pro S3 Blob Store", read once into static fields.
 */
package com.telralix.nexus.bootstrap.entrypoint.blobstore.pro.s3;

import com.telralix.nexus.bootstrap.entrypoint.licensing.NexusProfessionalFeature;
import com.telralix.nexus.licensing.ext.AbstractNexusFeature;

import org.sonatype.goodies.i18n.I18N;
import org.sonatype.goodies.i18n.MessageBundle;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Qualifier("ProS3BlobStore")
@Scope("singleton")
public class ProS3BlobStoreFeature
    extends AbstractNexusFeature
{
  /**
   * The same string serves as this bean's qualifier and as the feature id reported to licensing.
   */
  public static final String ID = "ProS3BlobStore";

  @Autowired
  public ProS3BlobStoreFeature(final NexusProfessionalFeature nexusProfessionalFeature) {
    // Registration is a side effect of construction, so the sub-feature is linked as soon as the
    // singleton is created.
    nexusProfessionalFeature.registerSubFeature(this);
  }

  /**
   * Static initializers run in textual order, so this bundle must be declared above the three
   * fields that read from it; moved below them, it would still be null and their initialization
   * would throw.
   */
  private static final Messages messages = I18N.create(Messages.class);

  private static final String DESCRIPTION = messages.description();

  private static final String NAME = messages.name();

  private static final String SHORT_NAME = messages.shortName();

  private interface Messages
      extends MessageBundle
  {
    @DefaultMessage("Pro S3 Blob Store")
    String name();

    @DefaultMessage("Pro S3 Blob Store")
    String description();

    @DefaultMessage("Pro S3 Blob Store")
    String shortName();
  }

  @Override
  public String getId() {
    return ID;
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public String getDescription() {
    return DESCRIPTION;
  }

  @Override
  public String getShortName() {
    return SHORT_NAME;
  }
}
