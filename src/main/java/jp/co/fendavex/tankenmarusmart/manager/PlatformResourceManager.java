/*
 * Holds fixed application strings as enum constants; VERSION returns the app version through
 * getString.
 */
package jp.co.fendavex.tankenmarusmart.manager;

public class PlatformResourceManager {
    public enum STRING {
        VERSION("1.0.2");
        private final String mStr;

        STRING(final String str) {
            mStr = str;
        }

        public String getString() {
            return mStr;
        }
    }
}
