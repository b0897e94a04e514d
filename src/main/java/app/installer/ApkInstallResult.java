package app.installer;

/** Outcome of one session install: the platform status (0 success), success flag and message. */
public class ApkInstallResult {
    private int status = 1;
    private boolean success;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ApkInstallResult{status=" + status + ", success=" + success + ", message=" + message + "}";
    }
}
