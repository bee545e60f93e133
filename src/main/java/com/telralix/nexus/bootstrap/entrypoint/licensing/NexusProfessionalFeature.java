package com.telralix.nexus.bootstrap.entrypoint.licensing;

import com.telralix.nexus.licensing.ext.AbstractNexusFeature;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Component;

/**
 * The professional feature; features that come with it register here as its sub-features.
 */
@Component
public class NexusProfessionalFeature
{
  private final List<AbstractNexusFeature> subFeatures = new CopyOnWriteArrayList<>();

  public void registerSubFeature(final AbstractNexusFeature feature) {
    subFeatures.add(feature);
  }
}
