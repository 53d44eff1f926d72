/* Stand-in for the app's LicenseHelper, its gateway to the licence check (the class is missing
 * from the sources and the licence service is not rebuilt): notes are never unlocked. */
package app.memo.core.license;

public class LicenseHelper {

    public LicenseHelper() {
    }

    /** Notes licence state: always 0, not unlocked. */
    public int getNotesUnlocked() {
        return 0;
    }
}
