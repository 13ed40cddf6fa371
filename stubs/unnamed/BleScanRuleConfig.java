package unnamed;

/** Stand-in for the BLE manager library's scan rule: how long a scan runs. */
public final class BleScanRuleConfig {
    /**
     * Keeps only the timeout, none of the library's filters.
     */
    final long timeout;

    BleScanRuleConfig(long timeout) {
        this.timeout = timeout;
    }

    /** The rule's builder. */
    public static final class Builder {
        private long timeout = 10000;

        public Builder setScanTimeOut(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public BleScanRuleConfig build() {
            return new BleScanRuleConfig(timeout);
        }
    }
}
