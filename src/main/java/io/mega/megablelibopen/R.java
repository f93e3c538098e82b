package io.mega.megablelibopen;

/**
 * 只用到string相关的资源，所以这里放一个string值即可
 */
public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131755053;

        private string() {
        }
    }
}
