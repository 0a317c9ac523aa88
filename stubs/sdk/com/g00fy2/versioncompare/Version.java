// Stand-in for com.g00fy2.versioncompare.Version, the old package of the version compare library:
// it hands on to io.github.g00fy2.versioncompare.Version.
package com.g00fy2.versioncompare;

public class Version {

    private final io.github.g00fy2.versioncompare.Version version;

    public Version(String versionString) {
        version = new io.github.g00fy2.versioncompare.Version(versionString);
    }

    public boolean isLowerThan(Version otherVersion) {
        return version.isLowerThan(otherVersion.version);
    }
}
