package com.telralix.nexus.licensing.ext;

/**
 * Base of the licence features; the licence verifier is given one to decide whether the installed
 * licence grants it.
 */
public abstract class AbstractNexusFeature
{
  public abstract String getId();

  public abstract String getName();

  public abstract String getDescription();

  public abstract String getShortName();
}
