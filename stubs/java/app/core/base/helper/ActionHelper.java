/* Stand-in for the app's ActionHelper, its gateway to the ad, billing and licence services (the
 * class is missing from the sources and those services are not rebuilt): every state query
 * answers 0 (unpaid, not unlocked) and nothing can change that; the ad and refresh actions do
 * nothing. */
package app.core.base.helper;

public class ActionHelper {

    private static final int UNPAID = 0;

    public ActionHelper() {
    }

    /** Premium (priority and interval filters) state: always 0, unpaid. */
    public int getPremiumState() {
        return UNPAID;
    }

    /** Pro version state: always 0, unpaid. */
    public int getProStatus() {
        return UNPAID;
    }

    /** Unlock state (note alarms): always 0, locked. */
    public int getUnlockStatus() {
        return UNPAID;
    }

    /** Ad or upsell action: shows nothing. */
    public void activate() {
    }

    /** Ad or upsell action: shows nothing. */
    public void apply() {
    }

    /** Ad or upsell action: shows nothing. */
    public void run() {
    }

    /** Ad or upsell action: shows nothing. */
    public void start() {
    }

    /** Ad refresh after a screen change: does nothing. */
    public void refresh() {
    }

    /** Ad refresh after opening the editor: does nothing. */
    public void refreshAlarms() {
    }

    /** Ad refresh after a screen change: does nothing. */
    public void update() {
    }
}
