/*
 * Predicts one Japan-time day of tide for a port from a mean level and four harmonic constituents
 * read from a CSV asset. loadConstants must run before calcTide, since it fills the static table
 * sConstants that calcTide reads by port number. calcTide samples calcLevel every 20 minutes for
 * the graph, widens the sample range into a chart scale, scans each minute of the day for high and
 * low water, and names the tide from the moon's age at noon. All of it is returned in a Result
 * whose fields only this class sets.
 */
package jp.co.fendavex.tankenmarusmart.view.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.co.fendavex.tankenmarusmart.util.TideGraphUtil;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

/**
 * 潮汐計算のユーティリティクラス
 *
 * 港ごとの調和定数(分潮M2, S2, K1, O1の振幅と遅角)から1日の潮位を推算し、
 * 満潮・干潮の時刻と月齢による潮名を求めます。
 */
public class TideUtil {

    /** 調和定数ファイル(アセット内のパス) */
    public static final String CONSTANTS_FILE = "tide/tide_constants.csv";

    /** 日本標準時 */
    private static final TimeZone TIMEZONE = TimeZone.getTimeZone("Asia/Tokyo");

    /** 潮位の間隔(分) */
    private static final int LEVEL_INTERVAL = 20;

    /** 1日の分数 */
    private static final int MINUTES_PER_DAY = 24 * 60;

    /** 1日のミリ秒 */
    private static final double MILLIS_PER_DAY = 86400000d;

    /** 元期 J2000.0 (2000/01/01 12:00 UT) */
    private static final long J2000_MILLIS = 946728000000L;

    /** 基準の新月 (2000/01/06 18:14 UT) */
    private static final long NEW_MOON_MILLIS = 947182440000L;

    /** 朔望月(日) */
    private static final double SYNODIC_MONTH = 29.530588853d;

    /** 目盛りの単位(cm) */
    private static final int SCALE_UNIT = 10;

    /** 月齢(正午、切り捨て)ごとの潮名 */
    private static final ResourceManager.STRING[] TIDE_NAMES = {
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_OOSHIO, // 0
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_OOSHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_OOSHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_NAKASHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_NAKASHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_NAKASHIO, // 5
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_NAKASHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_KOSHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_KOSHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_KOSHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_NAGASHIO, // 10
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_WAKASHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_NAKASHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_NAKASHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_OOSHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_OOSHIO, // 15
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_OOSHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_OOSHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_NAKASHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_NAKASHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_NAKASHIO, // 20
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_NAKASHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_KOSHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_KOSHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_KOSHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_NAGASHIO, // 25
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_WAKASHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_NAKASHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_NAKASHIO,
            ResourceManager.STRING.FISHFINDER_TIDE_GRAPH_OOSHIO, // 29
    };

    /**
     * 港番号ごとの調和定数。平均水面 Z0 と、M2, S2, K1, O1 の振幅 H(cm) と遅角 g(度、グリニッジ基準)。
     */
    private static Map<Integer, double[]> sConstants;

    /**
     * 調和定数ファイルを読み込みます。
     * 1行に1港、「港番号,Z0,M2のH,M2のg,S2のH,S2のg,K1のH,K1のg,O1のH,O1のg」。#で始まる行は注記です。
     *
     * @param in 調和定数ファイル(読み込み後に閉じます)
     * @throws IOException
     */
    public static void loadConstants(InputStream in) throws IOException {
        // The table is built locally and assigned only after the whole stream is read, so an
        // exception from the loop leaves the previous table in place.
        Map<Integer, double[]> constants = new HashMap<Integer, double[]>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] items = line.split(",");
                // The first column is the port number, so a ten-column row stores nine values: Z0
                // at index 0, then amplitude and lag pairs in the order calcLevel indexes them. A
                // malformed number throws NumberFormatException out of the method.
                double[] values = new double[items.length - 1];
                for (int i = 0; i < values.length; i++) {
                    values[i] = Double.parseDouble(items[i + 1].trim());
                }
                // A repeated port number replaces the earlier row.
                constants.put(Integer.valueOf(items[0].trim()), values);
            }
        } finally {
            reader.close();
        }
        sConstants = constants;
    }

    /**
     * 指定日時を含む日(日本時間)の潮汐を計算します。
     *
     * @param timeMillis 日時
     * @param portIndex  港番号
     * @return 計算結果
     */
    public static Result calcTide(long timeMillis, int portIndex) {
        // portIndex must be a port present in the loaded file.
        double[] constants = sConstants.get(portIndex);

        Calendar date = Calendar.getInstance(TIMEZONE);
        date.setTimeInMillis(timeMillis);
        // Clearing the time fields in the Asia/Tokyo zone moves the instant back to the start of
        // the Japanese calendar day that contains timeMillis, whatever the device's own zone.
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        long dayStart = date.getTimeInMillis();

        Result result = new Result();
        result.mIndex = portIndex;
        result.mDate = date;
        result.mPort = new TideGraphUtil().getFishingPort(portIndex).getValue();

        // 20分ごとの潮位(00:00から24:00まで)
        result.mLevel = new int[MINUTES_PER_DAY / LEVEL_INTERVAL + 1];
        // The level array has 1440 / 20 + 1 = 73 entries, so index i lies i × 20 minutes after
        // midnight and index 72 falls on the following midnight.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int i = 0; i < result.mLevel.length; i++) {
            int level = (int) Math.round(calcLevel(constants, dayStart + i * LEVEL_INTERVAL * 60000L));
            result.mLevel[i] = level;
            min = Math.min(min, level);
            max = Math.max(max, level);
        }

        // 目盛り(4等分して単位の倍数になるように広げる)
        result.mMinScale = (int) Math.floor(min / (double) SCALE_UNIT) * SCALE_UNIT;
        // Both ends are rounded outward to multiples of 10 cm, then the top is raised in 10 cm
        // steps until the span is nonzero and divisible by 40, giving four equal divisions.
        // Example: samples 23 to 187 give 20 and 190; spans 170, 180 and 190 fail, so the top ends
        // at 220.
        result.mMaxScale = (int) Math.ceil(max / (double) SCALE_UNIT) * SCALE_UNIT;
        // A flat day such as 50 to 50 starts with zero span, which the first test rejects, and
        // ends at 50 to 90.
        while ((result.mMaxScale == result.mMinScale) || ((result.mMaxScale - result.mMinScale) % (SCALE_UNIT * 4) != 0)) {
            result.mMaxScale += SCALE_UNIT;
        }

        // 満潮・干潮(1分ごとの極値)
        List<Calendar> highTide = new ArrayList<Calendar>();
        List<Calendar> lowTide = new ArrayList<Calendar>();
        // Starting one minute before midnight lets minute 0 itself be judged, and the final next
        // value is taken at 24:00.
        double previous = calcLevel(constants, dayStart - 60000L);
        double current = calcLevel(constants, dayStart);
        for (int minute = 0; minute < MINUTES_PER_DAY; minute++) {
            double next = calcLevel(constants, dayStart + (minute + 1) * 60000L);
            // Being strict on one side and inclusive on the other, the tests report a run of equal
            // top or bottom minutes once, at its first minute.
            if ((previous < current) && (next <= current)) {
                highTide.add(createTime(dayStart, minute));
            } else if ((current < previous) && (current <= next)) {
                lowTide.add(createTime(dayStart, minute));
            }
            previous = current;
            current = next;
        }
        result.mHighTideTime = highTide.toArray(new Calendar[highTide.size()]);
        result.mLowTideTime = lowTide.toArray(new Calendar[lowTide.size()]);

        // 潮名(正午の月齢)
        double age = ((dayStart + MILLIS_PER_DAY / 2d - NEW_MOON_MILLIS) / MILLIS_PER_DAY) % SYNODIC_MONTH;
        // The age is days from the reference new moon to this day's noon, modulo the synodic
        // month; days before the reference give a negative remainder, which this shifts into 0 to
        // 29.53.
        if (age < 0d) {
            age += SYNODIC_MONTH;
        }
        // Truncation yields an index from 0 to 29, within the 30 TIDE_NAMES entries; an age of
        // 15.2 days, for example, selects entry 15, OOSHIO.
        result.mTidename = TIDE_NAMES[(int) age].getString();

        return result;
    }

    /**
     * 潮位を計算します。
     *
     * @param c          調和定数
     * @param timeMillis 日時
     * @return 潮位(cm)
     */
    private static double calcLevel(double[] c, long timeMillis) {
        // J2000.0からの日数と、平均太陽の時角T、月の平均黄経s、太陽の平均黄経h(度)
        double d = (timeMillis - J2000_MILLIS) / MILLIS_PER_DAY;
        // The angles grow linearly with d: the M2 argument 2t − 2s + 2h advances about 720 − 26.35
        // + 1.97 = 695.6° a day, near 28.98° an hour, and S2 exactly 30° an hour.
        double t = 360d * d;
        double s = 218.3165d + 13.17639648d * d;
        double h = 280.4661d + 0.98564736d * d;

        // 分潮ごとの天文引数 V (M2, S2, K1, O1)
        double[] v = {2d * t - 2d * s + 2d * h, 2d * t, t + h + 90d, t - 2d * s + h - 90d};

        // The level is Z0 plus, for constituent i, amplitude c[1 + 2i] times cos(V − g) with lag
        // c[2 + 2i], so c needs at least nine values.
        double level = c[0];
        for (int i = 0; i < v.length; i++) {
            level += c[1 + i * 2] * Math.cos(Math.toRadians((v[i] - c[2 + i * 2]) % 360d));
        }
        return level;
    }

    /**
     * 日の始まりから指定分後の時刻を作成します。
     *
     * @param dayStart 日の始まり
     * @param minute   分
     * @return 時刻
     */
    private static Calendar createTime(long dayStart, int minute) {
        Calendar time = Calendar.getInstance(TIMEZONE);
        time.setTimeInMillis(dayStart + minute * 60000L);
        return time;
    }

    /**
     * 計算結果
     */
    public static class Result {

        private int mIndex;
        private Calendar mDate;
        private String mTidename;
        private String mPort;
        private Calendar[] mHighTideTime;
        private Calendar[] mLowTideTime;
        private int mMinScale;
        private int mMaxScale;
        private int[] mLevel;

        /** 港番号 */
        public int getIndex() {
            return mIndex;
        }

        /** 日付(日本時間の0時) */
        public Calendar getDate() {
            return mDate;
        }

        /** 潮名 */
        public String getTidename() {
            return mTidename;
        }

        /** 港名 */
        public String getPort() {
            return mPort;
        }

        /** 満潮の時刻 */
        public Calendar[] getHighTideTime() {
            return mHighTideTime;
        }

        /** 干潮の時刻 */
        public Calendar[] getLowTideTime() {
            return mLowTideTime;
        }

        /** 目盛りの最小値(cm) */
        public int getMinScale() {
            return mMinScale;
        }

        /** 目盛りの最大値(cm) */
        public int getMaxScale() {
            return mMaxScale;
        }

        /** 20分ごとの潮位(cm) */
        public int[] getLevel() {
            return mLevel;
        }
    }
}
