package app.installer;

/** Closes what the installers open (streams, sessions, native-library handles), ignoring errors. */
public final class Closeables {
    private Closeables() {
    }

    public static void close(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
