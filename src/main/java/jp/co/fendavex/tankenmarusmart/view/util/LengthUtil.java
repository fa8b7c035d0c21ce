package jp.co.fendavex.tankenmarusmart.view.util;

/**
 * 長さ関連のユーティリティクラス
 */
public class LengthUtil {

    /**
     * メートルをピクセルに変換する
     *
     * @param scale 表示範囲(メートル)
     * @param matre 距離(メートル)
     * @param h     表示領域の長さ
     *
     */
    public static float convertMetreToPixel(double scale, double matre, float h) {

        // Equals h * matre / scale. For example, scale 20, matre 5 and h 400 give 100.
        return (float) (h / (scale / matre));
    }

    /**
     * 距離(メートル)をドットに変換する
     *
     * @param matre        距離(メートル)
     * @param dotsPerMatre １ドットあたりの長さ
     *
     */
    public static int convertMetreToDot(double matre, double dotsPerMatre) {
        // The cast truncates, so 2.9 dots becomes 2.
        return ((int) (matre / dotsPerMatre));
    }
}
