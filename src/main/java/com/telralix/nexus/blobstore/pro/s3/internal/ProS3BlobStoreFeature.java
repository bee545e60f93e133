/*
 * Describes a licensed sub-feature with a fixed identifier and localized text, and registers
 * itself under the professional feature when the injector constructs it. Its name, short name and
 * description are read once from a message bundle.
 */
package com.telralix.nexus.blobstore.pro.s3.internal;

import com.telralix.nexus.licensing.ext.AbstractNexusFeature;
import com.telralix.nexus.licensing.ext.NexusProfessionalFeature;

import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.goodies.i18n.I18N;
import org.sonatype.goodies.i18n.MessageBundle;

/**
 * The injection name reuses ID, so the bean name always matches getId().
 */
@Named(ProS3BlobStoreFeature.ID)
public class ProS3BlobStoreFeature
    extends AbstractNexusFeature
{
  public static final String ID = "ProS3BlobStore";

  @Inject
  public ProS3BlobStoreFeature(final NexusProfessionalFeature nexusProfessionalFeature) {
    nexusProfessionalFeature.registerSubFeature(this);
  }

  // i18n support

  private static final Messages messages = I18N.create(Messages.class);

  /**
   * Static fields initialize in textual order, so messages must stay declared above these three
   * fields or it would still be null here.
   */
  private static final String DESCRIPTION = messages.description();

  private static final String NAME = messages.name();

  private static final String SHORT_NAME = messages.shortName();

  private interface Messages
      extends MessageBundle
  {
    /**
     * All three defaults share one text, so name, short name and description match unless the
     * bundle overrides them.
     */
    @DefaultMessage("Pro S3 Blob Store")
    String description();

    @DefaultMessage("Pro S3 Blob Store")
    String name();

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
