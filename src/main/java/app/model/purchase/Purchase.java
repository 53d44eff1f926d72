package app.model.purchase;

/**
 * One row of ACQUISTI: the purchase state (version_pro 1 = paid).
 */
public class Purchase {

    int id;
    int proVersion;

    public Purchase() {}

    public void setId(int id) {
        this.id = id;
    }

    public int getProVersion() {
        return proVersion;
    }

    public void setProVersion(int proVersion) {
        this.proVersion = proVersion;
    }

    // Names the callers use for the columns above.
    public int getState() {
        return proVersion;
    }

    public int getPurchased() {
        return proVersion;
    }

    public int getStatus() {
        return proVersion;
    }
}
