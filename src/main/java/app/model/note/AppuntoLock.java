package app.model.note;

/**
 * One row of IMPOSTAZIONI_LOCK_APPUNTO: the password of a note.
 */
public class AppuntoLock {

    int id;
    int userId;
    String password;
    int lockMode;

    public AppuntoLock() {}

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getLockMode() {
        return lockMode;
    }

    public void setLockMode(int lockMode) {
        this.lockMode = lockMode;
    }

    // Names the callers use for the columns above.
    public int getLocked() {
        return lockMode;
    }
}
