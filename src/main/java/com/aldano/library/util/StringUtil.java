/*
 * Static string helpers for an Android app: regex checks for phone numbers, e-mail addresses,
 * ideograph content and emoji; XML escaping; formatting of sizes, counts and money; splitting text
 * into lines by the pixel widths a Paint measures; and length counts that weigh wide characters
 * double. The only mutable shared state is the two public pattern fields, and checkMobilePhoneNo
 * re-reads ZHENGZE_PHONE on every call. getLineCount builds on autoSplit, and filterPhoneNumber
 * builds on replace. isEmpty, used by several methods, also treats the literal text "null" as
 * empty. The length helpers weigh characters differently: getSubStringByCNlength uses
 * default-charset bytes, getTotalBytes uses UTF-8 bytes, and getRegExpLength uses the Latin-1
 * range.
 */
package com.aldano.library.util;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.aldano.library.R;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：字符串工具类
 */
public class StringUtil {

    /**
     * Accepts a '1' followed by exactly ten digits, eleven characters in all. The field is public
     * and not final, so reassigning it changes what checkMobilePhoneNo accepts.
     */
    public static String ZHENGZE_PHONE = "^1[0-9]{10}";
    /**
     * Accepts six to twelve ASCII letters or digits when the whole input is matched.
     */
    public static String ZHENGZE_PASSWORD = "[0-9A-Za-z]{6,12}";
    /**
     * 验证手机号
     *
     * @param mobile
     * @return
     */
    public static boolean checkMobilePhoneNo(String mobile) {
        // The input is trimmed first, so " 1xxxxxxxxxx " passes. A null input makes matcher throw,
        // and the catch turns that into false.
        boolean flag = false;
        if (mobile != null) {
            mobile = mobile.trim();
        }
        try {
            Pattern regex = Pattern.compile(ZHENGZE_PHONE);
            Matcher matcher = regex.matcher(mobile);
            flag = matcher.matches();

        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    public static boolean isEmpty(String string) {
        // Whitespace-only strings count as empty, as does "null" in any case. The "null" test is
        // not trimmed, so " null " is not empty.
        if (string == null || "".equals(string.trim()) || "null".equalsIgnoreCase(string)) {
            return true;
        }
        return false;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isIegalEmail(String email) {
        // 创建一个模式对象
        Pattern pattern = Pattern.compile("\\w+([-_.]\\w+)*@\\w+([-_.]\\w+)*\\.\\w+([-_.]\\w+)*");
        // 创建一个Matcher
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Because matches() checks the whole input and \w is ASCII-only by default, the string may
     * hold only ASCII word characters, '.' and '@' around a single unbroken run of characters in
     * the CJK ideograph range. "a中b" matches, but "中a中" and "a 中" do not.
     */
    public static boolean isContainsChineseCharacter(String email) {
        // 创建一个模式对象
        Pattern pattern = Pattern.compile("[.@\\w]*[\u4e00-\u9fa5]+[.@\\w]*");
        // 创建一个Matcher
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * The argument is inserted as is, so a "]]>" inside it ends the section early.
     */
    public static String getCDATA(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("<![CDATA[").append(str).append("]]>");
        return sb.toString();
    }

    /**
     * Integer.valueOf also throws NumberFormatException on null, so null, non-numeric and
     * out-of-range input all give -1. That result cannot be told apart from a real "-1".
     */
    public static int formatInt(String str) {
        try {
            return Integer.valueOf(str);
        } catch (final NumberFormatException e) {
            return -1;
        }
    }



    /**
     * Returns the size in gigabytes as a bare number with no unit, rounded to two decimals and
     * then re-parsed to drop trailing zeros. For example, 1610612736 bytes gives 1.5 GB, which
     * formats as "1.50" and comes back as "1.5". Any failure leaves the result as "".
     */
    public static String formatFileSize(long fileLength) {
        String Filesize = "";
        try {
            double gigaByte = fileLength / (1024.0 * 1024 * 1024);
            DecimalFormat df = new DecimalFormat("#,###,###,##0.00");
            String s = df.format(gigaByte);
            // Parsing the formatted text back with the same DecimalFormat strips the grouping
            // separators and trailing zeros that format added.
            Double tempD = df.parse(s).doubleValue();
            Filesize = String.valueOf(tempD.doubleValue());
        } catch (Throwable e) {
        }

        return Filesize;
    }

    /**
     * 转义XML特殊字符，非ASCII字符转为十六进制实体
     *
     * @param text
     * @return
     */
    public static String encode(String text) {
        char[] chars = text.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            if (ch == '&') {
                sb.append("&amp;");
            } else if (ch == '<') {
                sb.append("&lt;");
            } else if (ch == '>') {
                sb.append("&gt;");
            } else if (ch == '"') {
                sb.append("&quot;");
            } else if (ch == '\'') {
                sb.append("&apos;");
            } else {
                // Characters above 0x7f become hex entities padded to four digits, so 0xe9 becomes
                // "&#x00e9;". Characters from 0x100 up use their own hex, and other ASCII passes
                // through.
                String hex = Integer.toHexString(ch);
                // Characters below 0x10 have one hex digit and fall through to the final branch
                // unescaped.
                if (hex.length() == 2 && ch > 0x7f) {
                    sb.append("&#x").append("00").append(hex).append(";");
                } else if (hex.length() > 2) {
                    sb.append("&#x").append(hex).append(";");
                } else {
                    sb.append(ch);
                }
            }
        }
        // Empty input gives a single space instead of "".
        if (sb.length() == 0) {
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * These helpers test only ASCII ranges, unlike Character.isLetter and Character.isDigit, which
     * accept any Unicode letter or digit.
     */
    private static boolean isLetterOrDigit(char ch) {
        return isLetter(ch) || isDigit(ch);
    }

    private static boolean isHexDigit(char ch) {
        return isHexLetter(ch) || isDigit(ch);
    }

    private static boolean isLetter(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }

    private static boolean isHexLetter(char ch) {
        return (ch >= 'a' && ch <= 'f') || (ch >= 'A' && ch <= 'F');
    }

    private static boolean isDigit(char ch) {
        return ch >= '0' && ch <= '9';
    }

    /**
     * Besides the usual ASCII whitespace, U+200B (zero-width space) counts too. Other Unicode
     * spaces do not.
     */
    public static boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t' || ch == '\f' || ch == '\u200b';
    }

    public static String validFileName(String fileName) {
        // Removals run in the order listed, so ".." is taken out after the slashes. "a/../b"
        // becomes "a..b" and then "ab". String.replace works left to right without overlap, so
        // "..." leaves ".". Null gives "".
        return fileName == null ? "" :
                fileName.replace("?", "")
                        .replace("@", "")
                        .replace("#", "")
                        .replace("$", "")
                        .replace("&", "")
                        .replace("(", "")
                        .replace(")", "")
                        .replace("|", "")
                        .replace(";", "")
                        .replace("'", "")
                        .replace("\"", "")
                        .replace("<", "")
                        .replace(">", "")
                        .replace("+", "")
                        .replace("-", "")
                        .replace("/", "")
                        .replace("\\", "")
                        .replace("..", "");
    }

    /**
     * 獲取pid
     *
     * @param preference
     * @return
     */
    public static String getPid(String preference) {
        String pid = " ";
        // The search is case-sensitive, and only an occurrence after index 0 is taken. Otherwise
        // the default single space is returned. For example, "x?PID=42&y=1" gives "42", and with
        // no '&' after the key the rest of the string is returned.
        int position = preference.indexOf("PID=");
        if (position > 0) {

            pid = preference.substring(position + "PID=".length());
            int next = pid.indexOf("&");
            if (next > 0) {
                pid = pid.substring(0, next);
            }
        }
        return pid;
    }

    public static String removeItemFromStr(String sourceStr, String desStr, String
            split, int type) {
        // If any argument is null, desStr is returned unchanged.
        if (desStr == null || sourceStr == null || split == null) return desStr;
        // Type 1 lowercases both strings and type 2 uppercases them, so the returned list comes
        // back in that case. Any other type compares them exactly.
        if (type == 1) {
            desStr = desStr.toLowerCase();
            sourceStr = sourceStr.toLowerCase();
        } else if (type == 2) {
            desStr = desStr.toUpperCase();
            sourceStr = sourceStr.toUpperCase();
        }

        // The checks run in order and only the first that applies is used. With split ",":
        // removing "b" from "a,b,c" finds ",b," and gives "a,c"; from "b,c" the prefix "b," gives
        // "c"; from "a,b" the suffix ",b" gives "a". A middle match replaces every ",b," in
        // desStr.
        if (sourceStr.equals(desStr)) {
            return "";
        } else if (desStr.indexOf(split.concat(sourceStr).concat(split)) != -1)//+ABCD+
        {
            desStr = desStr.replace(split.concat(sourceStr).concat(split), split);
        } else if (desStr.startsWith(sourceStr.concat(split))) {
            desStr = desStr.substring(sourceStr.length() + split.length());
        } else if (desStr.endsWith(split.concat(sourceStr))) {
            desStr = desStr.substring(0, desStr.length() - (sourceStr.length() + split.length()));
        }
        return desStr;
    }

    public static float formatIntToFloat(int tempLen, int totalLen, int scale) {
        // The ratio is computed as a float first, and BigDecimal then takes that float's exact
        // binary value before rounding half-up. For example, 1/3 at scale 2 gives 0.33. A zero
        // totalLen yields Infinity or NaN, which the BigDecimal constructor rejects with
        // NumberFormatException.
        BigDecimal bigDecimal = new BigDecimal((tempLen * 1f / totalLen));
        return bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static String filterPhoneNumber(String phone) {
        if (isEmpty(phone)) {
            return "";
        }
        // Only strings of 11 or more characters are stripped of "+86" and "+". If the result is
        // still longer than 11, only its last 11 characters are kept.
        if (phone.length() >= 11) {
            // The replace helper removes every "+86" literally, without a regex, and
            // String.replace then drops any remaining '+'.
            phone = replace(phone, "+86", "").replace("+", "");
            if (phone.length() > 11) {
                return phone.substring(phone.length() - 11);
            }
            return phone;
        }
        return phone;
    }

    /**
     * 使用回车换行符分割字符串
     *
     * @param line
     * @param paint
     * @param maxLines
     * @param maxLenPerLine
     * @return
     */
    public static ArrayList<String> splitTextViewText(String line, Paint paint, int maxLines,
                                                      int... maxLenPerLine) {
        ArrayList<String> textList = new ArrayList<String>();
        if (isEmpty(line)) {
            return textList;
        }

        // The text is broken into at most maxLines lines, each at most maxLenPerLine[i] pixels
        // wide. Lines that have no entry use maxLenPerLine[0]. For example, with limits {100, 50}
        // and three lines, the widths are 100, 50 and 100. maxLines and the varargs array must
        // both be non-empty, or the array accesses throw.
        final int len = line.length();
        int index = 0;
        boolean isOverMaxLine = false;
        int total = 0;
        int maxMsgLineLen = 0;
        int maxLen = maxLenPerLine.length;
        StringBuilder[] lineStrs = new StringBuilder[maxLines];
        char c;
        float[] widths = new float[1];
        while (index < len) {
            c = line.charAt(index);
            paint.getTextWidths(String.valueOf(c), widths);
            // A '\n' or '\r' ends the current line without being stored. A second break in a row
            // leaves that line's builder null, so the line is dropped when lines are collected
            // later.
            if (c == '\n' || c == '\r') {
                maxMsgLineLen++;
                total = 0;
            } else {
                total += (int) Math.ceil(widths[0]);
                // Each character's width is rounded up before it is added. When the current line
                // would overflow, index is stepped back so the same character is retried at the
                // start of the next line. A character wider than every limit therefore leaves each
                // line empty until maxLines stops the loop.
                if (total > maxLenPerLine[maxMsgLineLen < maxLen ? maxMsgLineLen : 0]) {
                    total = 0;
                    index--;
                    maxMsgLineLen++;
                } else {
                    if (lineStrs[maxMsgLineLen] == null) {
                        lineStrs[maxMsgLineLen] = new StringBuilder();
                    }
                    lineStrs[maxMsgLineLen].append(c);
                    // Reaching the last character closes its line, so a text that fills exactly
                    // maxLines lines hits the break with index equal to len - 1 and is not marked
                    // truncated.
                    if (index == len - 1) {
                        maxMsgLineLen++;
                    }
                }
            }
            if (maxMsgLineLen == maxLines) {
                if (index < len - 1) {
                    isOverMaxLine = true;
                }
                break;
            }
            index++;
        }

        for (int i = 0; i < maxLines; i++) {
            if (lineStrs[i] != null) {
                textList.add(lineStrs[i].toString());
            }
        }

        int lines = textList.size();
        if (lines == 0) {
            return textList;
        }

        // 最后一行
        String lastLine = textList.get(lines - 1);
        int lastLineLen = lastLine.length();
        // 未达到最大行数（空行不计），但是被截断，就加...
        if (lines < maxLines && isOverMaxLine) {
            textList.add("...");
        } else if (isOverMaxLine && lastLineLen > 3) {
            // 去掉最后三个
            textList.set(lines - 1, lastLine.substring(0, lastLineLen - 3) + "...");
        }

        return textList;
    }

    /**
     * Replaces every literal, non-regex occurrence left to right without overlap. For example,
     * replace("aaa", "aa", "b") gives "ba".
     */
    public static String replace(String source, String oSource, String nSource) {
        String returnStr = source;
        int pos = returnStr.indexOf(oSource);
        if (pos != -1) {
            StringBuilder sourceBuilder = new StringBuilder();
            int preIndex = 0;
            do {
                sourceBuilder.append(returnStr.substring(preIndex, pos)).append(nSource);
                preIndex = pos + oSource.length();
                pos = returnStr.indexOf(oSource, preIndex);
            } while (pos != -1);
            returnStr = sourceBuilder.append(returnStr.substring(preIndex)).toString();

        }
        return returnStr;
    }

    public static String[] autoSplit(String content, Paint p, float width) {
        int length = content.length();
        // 文本宽度
        float textWidth = p.measureText(content);

        if (textWidth <= width) {
            return new String[]{content};
        }

        int start = 0, end = 1;

        // The line estimate is only used as the list's initial capacity.
        int lines = (int) Math.ceil(textWidth / width);
        List<String> lineTexts = new ArrayList<>(lines);

        // end grows one character at a time. When the span from start to end is wider than the
        // limit, everything before the last character is emitted and that character starts the
        // next line. Newlines get no special treatment.
        while (start < length) {
            // 获取一行文字的宽度，超出最大宽度时，超出的字留到下一行
            if (p.measureText(content, start, end) > width) {
                lineTexts.add((String) content.subSequence(start, end - 1));
                start = end - 1;

            }
            // 最后一取余不够一行的字
            if (end == length) {
                lineTexts.add((String) content.subSequence(start, end));
                break;
            }
            end += 1;
        }

        return lineTexts.toArray(new String[0]);
    }

    public static int getLineCount(String content, Paint p, float width) {
        String[] lines = autoSplit(content, p, width);
        // 添加单段文字的自带的换行次数
        int lineCount = lines.length;
        // Hard breaks are added only when the text fits on one measured line. "\r\n" counts as
        // two. Multi-line results ignore breaks.
        if (lines.length == 1) {
            int length = content.length();
            char c;
            for (int i = 0; i < length; i++) {
                c = content.charAt(i);
                if (c == '\n' || c == '\r') {
                    lineCount += 1;
                }
            }
        }
        return lineCount;
    }

    public static String getSubStringByCNlength(String string, int maxLenth) {
        if (isEmpty(string)) return "";

        String str;
        int now = 0;
        int one = 0;
        int count = string.length();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            str = String.valueOf(string.charAt(i));
            // The byte length comes from the platform default charset. Characters of one byte
            // count as half a unit, and the rest count as one.
            if (str.getBytes().length < 2) {
                now++;
            } else {
                one++;
            }

            // The half units are rounded up. For example, "ab中" with limit 2 gives "ab" = 1 and
            // then 中 brings the total to 2, so "ab中" is returned whole.
            int total = (now + 2 - 1) / 2 + one;
            if (total == maxLenth) {
                sb.append(str);
                break;
            }
            if (total > maxLenth) {
                sb.delete(sb.length() - 1, sb.length());
                break;
            }
            sb.append(str);
        }
        string = sb.toString();
        return string;
    }

    /**
     * 计算中英文字符
     *
     * @param str
     * @return
     */
    public static int getTotalBytes(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        String c = null;
        int chinese = 0, others = 0;
        try {
            for (int i = 0, length = str.length(); i < length; i++) {
                c = String.valueOf(str.charAt(i));
                // Each char is encoded on its own, so the two halves of a surrogate pair each
                // encode as the one-byte replacement and count 1 apiece. For example, "ab中" gives
                // 1 + 1 + 2 = 4.
                int lent = c.getBytes("utf-8").length;
                if (lent < 2) {
                    others++;
                } else {
                    chinese += 2;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 0;
        }

        return chinese + others;
    }

    public static byte[] getBytes(String str) {
        return getBytes(str, null);
    }

    public static byte[] getBytes(String str, String charsetName) {
        byte[] bytes = null;
        // Empty, blank or "null" input gives null, not an empty array.
        if (isEmpty(str)) {
            return bytes;
        }
        try {
            if (!isEmpty(charsetName)) {
                return str.getBytes(charsetName);
            }
            return str.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            // When the named charset is unsupported, the platform default charset is used.
            return str.getBytes();
        }
    }

    public static String getUnitBySize(long size) {
        String unit = "";
        try {
            DecimalFormat df = new DecimalFormat("0.##");
            // The thresholds are binary powers: 2^40, 2^30 and 2^20. Anything smaller is shown in
            // KB with up to two decimals, using HALF_EVEN rounding. For example, 1536 gives
            // "1.5KB" and 500 gives "0.49KB".
            if (size >= 1099511627776L) {// T
                unit = df.format(size / (float) 1099511627776L) + "TB";
            } else if (size >= 1073741824) {// G
                unit = df.format(size / (float) 1073741824) + "GB";
            } else if (size >= 1048576) {// M
                unit = df.format(size / (float) 1048576) + "MB";
            } else {// K
                unit = df.format(size / (float) 1024).concat("KB");
            }
        } catch (Exception e) {

        }
        return unit;
    }

    /**
     * 按万、千万单位格式化数字
     *
     * @param context
     * @param number
     * @return
     */
    public static String formatNumber(Context context, long number) {

        String goldStr = String.valueOf(number);
        // Values from 10^7 are divided by 10^7 and values from 10^4 by 10^4, and the unit comes
        // from string resources. For example, 123456 gives "12.3" followed by the unit_wan text,
        // and 120000 gives "12.0". Smaller and negative numbers are returned as plain digits.
        if (number >= 10000000) {
            java.text.DecimalFormat df = new java.text.DecimalFormat("#.0");
            df.setRoundingMode(RoundingMode.DOWN);//保留一位小数向下取整，不四舍五入
            goldStr = df.format((double) number / 10000000) + context.getString(R.string.unit_qian_wan);
        } else if (number >= 10000) {
            java.text.DecimalFormat df = new java.text.DecimalFormat("#.0");
            df.setRoundingMode(RoundingMode.DOWN);//保留一位小数向下取整，不四舍五入
            goldStr = df.format((double) number / 10000) + context.getString(R.string.unit_wan);
        }

        return goldStr;
    }

    /**
     * 礼物别名格式化
     *
     * @param alias
     * @return
     */
    public static String formatGiftAlias(int alias) {

        // Pads to at least three digits: 7 gives "007", 1234 gives "1234", and -7 gives "-007".
        DecimalFormat decimalFormat = new DecimalFormat("000");
        return decimalFormat.format(alias);
    }

    /**
     * 复制到剪贴板中
     *
     * @param context
     * @param msg
     */
    public static void copyMsg(Context context, String msg) {
        if (msg != null) {
            // Before API 11 only the text clipboard exists. Later versions store a plain-text
            // ClipData with an empty label. Both paths copy the trimmed text, and a null message
            // does nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(msg.trim());
            } else {
                android.content.ClipboardManager cmb = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("", msg.trim()));
            }
        }
    }

    /**
     * emoji表情过滤正则表达式
     */
    private final static String EMOJISTR = "[\ud83c\udc00-\ud83c\udfff]"
            + "|[\ud83d\udc00-\ud83d\udfff]"
            + "|[\u2600-\u27ff]";

    /**
     * 判断是否有emoji表情
     *
     * @param str
     * @return
     */
    public static boolean checkEmojText(String str) {
        // The pattern is compiled on every call, and find() reports a match anywhere in the
        // string.
        Pattern pattern = Pattern.compile(EMOJISTR, Pattern.CASE_INSENSITIVE
                | Pattern.UNICODE_CASE);
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

    /**
     * 过滤emoji表情
     *
     * @param str
     * @return
     */
    public static String replaceEmojText(String str) {
        Pattern pattern = Pattern.compile(EMOJISTR, Pattern.CASE_INSENSITIVE
                | Pattern.UNICODE_CASE);
        Matcher matcher = pattern.matcher(str);
        // Every matching code point is removed, including both halves of a surrogate pair.
        return matcher.replaceAll("");
    }

    public static String getMoney(int money) {
        return getMoney(Long.valueOf(money).longValue());
    }

    public static String getMoney(long money) {
        BigDecimal bignum = new BigDecimal(money);
        // Groups digits in threes using the default locale's separator, with no decimals. For
        // example, 1234567 gives "1,234,567".
        DecimalFormat format = new DecimalFormat(",###,###");
        return format.format(bignum);
    }

    public static SpannableString get60TextColor(Context context, String name) {
        StringBuffer sb = new StringBuffer();
        // A name that does not start with '#' is wrapped as "# name #". The span runs from index 1
        // to length - 2, so for "abc" it colours " abc" in "# abc #". A name that already starts
        // with '#' is coloured from its second character up to its last two.
        if (name.startsWith("#")) {
            sb.append(name);
        } else {
            sb.append("# ").append(name).append(" #");
        }
        SpannableString sendString = new SpannableString(sb.toString());
        sendString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_black_90)), 1, sb.length() - 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return sendString;
    }

    public static String formatPhoneNum(String number) {

        try {
            // Inserts a space before each group of four digits counted back from the end, but only
            // where a digit precedes it and the rest of the string is all digits. For example,
            // eleven digits become 3 + 4 + 4. Any trailing non-digit prevents every match, and
            // null is returned as null through the catch.
            Pattern p = Pattern.compile("(?<=\\d)(?=(\\d\\d\\d\\d)+$)");
            Matcher matcher = p.matcher(number);
            number = matcher.replaceAll(" ");
        } catch (Throwable th) {
        }
        return number;
    }

    public static void setupMatchTypeFace(Context mContext, TextView textView) {
        // A new Typeface is loaded from the asset on every call, with no caching.
        Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "font/match.ttf");
        if (typeFace != null) {
            textView.setTypeface(typeFace);
        }
    }


    /**
     * 计算字符串长度（一个中文算2个字符）
     *
     * @param param 需要进行监测的字符串
     * @return int 字符长度
     */
    public static int getRegExpLength(String param) {
        // Each character outside 0x00–0xff becomes two characters before counting, so "a中" gives
        // 3. Latin-1 letters such as é count 1 here, but 2 in getTotalBytes.
        return param.replaceAll("[^\\x00-\\xff]", "**").length();
    }
}
