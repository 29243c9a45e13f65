// Stand-in for the CenturyGame SDK's install settings (CGSettings) and their builder.
package com.centurygame.sdk;

public class CGSettings {
    public enum PlatformType {android}

    final PlatformType platformType;

    private CGSettings(PlatformType platformType) {
        this.platformType = platformType;
    }

    public static class Build {
        private PlatformType platformType;

        public Build setPlatformType(PlatformType platformType) {
            this.platformType = platformType;
            return this;
        }

        public CGSettings builder() {
            return new CGSettings(platformType);
        }
    }
}
