package jp.co.zenvanex.princessconnect.resourcelibrary;

public final class R {
    private R() {

    }

    public static final class drawable {
        private drawable() {

        }

        public static final int notification_icon = 0x7F060096;
    }

    public static final class string {
        private string() {

        }

        public static final int app_name = 0x7F0B001B;
    }
}
