package jp.co.brivilia.notification;

public final class R {
    private R() {

    }
}
