package unnamed;

/** Stand-in for Flutter's DartExecutor.DartEntrypoint: the Dart function an engine runs. */
public final class DartRunner {
    private DartRunner() {
    }

    public static final class Entrypoint {
        public final String function;

        public Entrypoint(String function) {
            this.function = function;
        }

        public static Entrypoint defaultEntrypoint() {
            // Names only the function, with no bundle path.
            return new Entrypoint("main");
        }
    }
}
