/*
 * Two lookup tables keyed by the same server codes turn a line code into a Chinese display label
 * and a mipmap icon resource for the line list.
 */
package config;

import io.seltatra.snail.android_snail.R;

import java.util.HashMap;

public class LineConfig {
    /**
     * 中文显示服务器名
     */
    public static HashMap<String, String> serverName = new HashMap<String, String>() {
        {
            put("US", "美服VIP");
            put("", "自动VIP");
            put("the Fastest", "自动VIP");
            put("CN", "国服VIP");
            put("AUTO", "自动VIP");
            put("SG", "东南亚VIP");
            put("HK", "港服VIP");
            put("KR", "韩服VIP");
            put("JP", "日服VIP");
            put("TW", "台服VIP");
            put("EU", "欧服VIP");
            put("CNFree", "国服免费");
            put("USFree", "美服免费");
            put("HKFree", "港服免费");
            put("SGFree", "东南亚免费");
            put("KRFree", "韩服免费");
            put("JPFree", "日服免费");
            put("TWFree", "台服免费");
            put("EUFree", "欧服免费");
        }
    };
    /**
     * logo
     */
    public static HashMap<String, Integer> serverimg = new HashMap<String, Integer>() {
        {
            put("the Fastest", R.mipmap.line_auto);
            put("US", R.mipmap.line_usa);
            put("CN", R.mipmap.line_china);
            put("AUTO", R.mipmap.line_china);
            put("HK", R.mipmap.line_china);
            put("JP", R.mipmap.line_japan);
            put("SG", R.mipmap.line_asean);
            put("KR", R.mipmap.line_korea);
            put("TW", R.mipmap.line_china);
            put("EU", R.mipmap.line_eu);

            put("HKFree", R.mipmap.line_china);
            put("USFree", R.mipmap.line_usa);
            put("CNFree", R.mipmap.line_china);
            put("JPFree", R.mipmap.line_japan);
            put("SGFree", R.mipmap.line_asean);
            put("KRFree", R.mipmap.line_korea);
            put("TWFree", R.mipmap.line_china);
            put("EUFree", R.mipmap.line_eu);
        }
    };
}
