/*
 * Groups stateless static helpers: blank checks, number formatting with DecimalFormat, a haversine
 * distance in kilometres, URL query and fragment parsing into Android Bundles, regex checks for
 * names, phone numbers and e-mail, and conversion between plain text and simple HTML. formatDouble
 * hands its kilometre value to formatString, and parseUrl and getUrlParams both rely on decodeUrl
 * for key/value splitting. Several methods throw on null or unparsable input rather than returning
 * a default.
 */
package lorrelin.proto.com.utils;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StrUtils {


    public static boolean isEmpty(String s) {
        return s == null || "".equals(s.trim());
    }

    public static String uuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Divides metres by 1000 then formats with one decimal, e.g. 1234.0 gives "1.2"; a null Double
     * throws when unboxed.
     */
    public static String formatDouble(Double d) {
        double km = d / 1000;
        return formatString(km);
    }

    public static String formatString(double d) {
        // "####.#" keeps at most one decimal and drops a trailing zero, e.g. 12.34 gives "12.3"
        // and 3.0 gives "3".
        DecimalFormat dformat = new DecimalFormat("####.#");

        String str = dformat.format(d);
        if (str.equals("0")) {
            str = "0";
        }
        return str;
    }

    public static String formatString2(double d) {
        // Rounds to a whole number with DecimalFormat's default half-even mode, e.g. 2.5 gives "2"
        // and 3.5 gives "4".
        DecimalFormat dformat = new DecimalFormat("####");

        String str = dformat.format(d);
        if (str.equals("0")) {
            str = "0";
        }
        return str;
    }

    public static String formatString(String s) {
        double d = Double.valueOf(s);
        DecimalFormat dformat = new DecimalFormat("####.#");

        String str = dformat.format(d);
        if (str.equals("0")) {
            str = "0";
        }
        return str;
    }

    public static String subString(String s) {
        return s.split("\\.")[0];
    }

    public static String subTimeString(String s) {
        // split drops trailing empty parts, so "10:20:" has only two and returns "0", while
        // "10:20:30" returns "30".
        String[] times = s.split(":");
        if (times.length < 3) {
            return "0";
        }
        return times[2];
    }

    private static final double EARTH_RADIUS = 6378137.0;//赤道半径(单位m)

    /**
     * 基于半正矢公式求两经纬度距离
     *
     * @param lat1 第一点的纬度
     * @param lng1 第一点的经度
     * @param lat2 第二点的纬度
     * @param lng2 第二点的经度
     * @return 返回的距离，单位km
     * */
    public static double gps2m(double lat1, double lng1, double lat2, double lng2)
    {

        // Only the first point is checked: lat1 and lng1 both 0 return 0 without computing,
        // whatever the second point is.
        if(lat1 == 0 && lng1 == 0){
            return 0;
        }

        double radLat1 = lat1 * Math.PI / 180.0;
        double radLat2 = lat2 * Math.PI / 180.0;
        double a = radLat1 - radLat2;
        double b = (lng1 - lng2) * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2),2) +
                Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2),2)));
        // Metres are rounded to four decimals and then converted to kilometres, e.g. one degree of
        // latitude on this radius gives about 111319.49 m, returned as about 111.319 km.
        s = s * EARTH_RADIUS * 10000;
        s = Math.round(s) / 10000.0;
        return s / 1000;
    }

    public static String tempImgName() {
        return String.valueOf(new Date().getTime());
    }

    public static Bundle parseUrl(String url) {
        try {
            URL u = new URL(url);
            Bundle b = decodeUrl(u.getQuery());
            // Fragment pairs are added after query pairs, so a key present in both keeps the
            // fragment's value; a malformed URL gives an empty Bundle.
            b.putAll(decodeUrl(u.getRef()));
            return b;
        } catch (MalformedURLException e) {
            return new Bundle();
        }
    }

    public static Bundle decodeUrl(String s) {
        Bundle params = new Bundle();
        if (s != null) {
            String array[] = s.split("&");
            for (String parameter : array) {
                // Splitting on every "=" keeps only the text between the first and second, so
                // "a=b=c" stores a as "b"; a part with no "=" gets an empty value, a repeated key
                // keeps its last value, and "+" decodes to a space.
                String v[] = parameter.split("=");
                try {
                    params.putString(URLDecoder.decode(v[0], "UTF-8"), URLDecoder.decode(v.length > 1 ? v[1] : "", "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return params;
    }

    public static Map<String, Object> getUrlParams(String url) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            URL u = new URL(url);
            Bundle b = decodeUrl(u.getQuery());
            // Only the query is included, not the fragment, under the single key "params"; a
            // malformed URL leaves the map empty.
            map.put("params", b);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Null in gives null out. Each non-ASCII UTF-16 unit becomes a numeric reference, for example
     * 'é' becomes "&#233;".
     */
    public static String convertTextToHtml(String textStr) {
        if (textStr == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // every second space of a run becomes &nbsp;
        boolean shouldConvertSpaceToNbsp = false;
        for (char c : textStr.toCharArray()) {
            if (c == ' ') {
                if (shouldConvertSpaceToNbsp) {
                    sb.append("&nbsp;");
                    shouldConvertSpaceToNbsp = false;
                } else {
                    sb.append(' ');
                    shouldConvertSpaceToNbsp = true;
                }
            } else {
                shouldConvertSpaceToNbsp = false;
                switch (c) {
                    case '"':
                        sb.append("&quot;");
                        break;
                    case '&':
                        sb.append("&amp;");
                        break;
                    case '<':
                        sb.append("&lt;");
                        break;
                    case '>':
                        sb.append("&gt;");
                        break;
                    case '\t':
                        sb.append("&nbsp; &nbsp; &nbsp;");
                        break;
                    case '\n':
                        sb.append("<br>");
                        break;
                    default:
                        if (c < 0x80) {
                            sb.append(c);
                        } else {
                            sb.append("&#").append((int) c).append(";");
                        }
                }
            }
        }
        return sb.toString();
    }

    public static boolean isLegalString(String str) {
        String regx = "^[\u4e00-\u9fa5_a-zA-Z0-9]+$";
        // The + needs at least one character, so "" fails; allowed are U+4E00 to U+9FA5,
        // underscore, ASCII letters and digits.
        return Pattern.compile(regx).matcher(str).matches();
    }

    public static boolean isMobile(String str) {
        String regx = "^[1][3458][0-9]{9}$";
        return Pattern.compile(regx).matcher(str).matches();
    }

    public static boolean isEmail(String str) {
        // The domain must start and end with a lowercase letter or digit, and the last label is
        // two to four letters or whitespace characters.
        String regx = "^[a-zA-Z0-9+._-]+@[a-z0-9]+([a-zA-Z0-9.-]*)[a-z0-9]+\\.[a-zA-Z\\s]{2,4}$";
        return Pattern.compile(regx).matcher(str).matches();
    }

    public static String convertHtmlToText(String html) {
        String regx = "<[/]{0,1}[a-zA-Z0-9,\\s=\"]{0,50}[/]{0,1}>";

        Pattern pt = Pattern.compile(regx);
        Matcher mt = pt.matcher(html);
        // Each found tag is replaced everywhere in the text, e.g. "<p>hi</p>" gives "hi"; a tag
        // holding a character outside the class, like a dot in an href value, stays.
        while (mt.find()) {
            html = html.replace(mt.group(), "");

        }

        return html;
    }
}
