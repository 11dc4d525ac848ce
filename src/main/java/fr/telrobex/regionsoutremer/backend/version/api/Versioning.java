package fr.telrobex.regionsoutremer.backend.version.api;

/**
 * The versioning document that CheckVersionAPI reads: {"version": {"android": "x.y.z"}}, the
 * latest version published for each platform.
 */
public class Versioning {

    private Version version;

    public Version getVersion() {
        return version;
    }

    public static class Version {

        private String android;

        public String getAndroid() {
            return android;
        }
    }
}
