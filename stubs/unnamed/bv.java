package unnamed;

/** Stand-in for the BLE manager library's scan rule: how long a scan runs. */
public final class bv {
    final long timeout;

    bv(long timeout) {
        this.timeout = timeout;
    }

    /** The rule's builder. */
    public static final class a_2 {
        private long timeout = 10000;

        public a_2 e(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public bv a() {
            return new bv(timeout);
        }
    }
}
