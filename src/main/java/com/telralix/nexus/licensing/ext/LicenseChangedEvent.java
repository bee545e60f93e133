package com.telralix.nexus.licensing.ext;

/**
 * Posted by the host when the installed licence changes, so cached licence checks verify again.
 */
public class LicenseChangedEvent
{
}
