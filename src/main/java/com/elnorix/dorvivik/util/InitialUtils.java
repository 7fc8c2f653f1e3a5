/*
 * Derives an index key from a name after trimming it. A CJK first character gives its lowercased
 * pinyin, a name starting with an ASCII letter gives the whole name uppercased, and any other
 * first character is returned itself. Null or blank names give an empty string.
 */
package com.elnorix.dorvivik.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InitialUtils {

    public static String getInitial(String name) {
        String key = "";
        if (name != null) {

            name = trimSpaces(name);

            if (name.length() > 0) {
                char firstchar = name.charAt(0);
                String firstStr = String.valueOf(firstchar);
                if (containsChinese(firstStr)) {
                    key = PinyinUtils.getPinyin(firstStr);
                    key = key.toLowerCase();
                } else if (startsWithLetter(name)) {
                    // The whole trimmed name is uppercased, not only its first letter: "  bob "
                    // becomes "BOB".
                    key = name.toUpperCase();
                } else {
                    key = firstStr;
                }
            }
        }
        return key;
    }

    public static String trimSpaces(String text) {
        if ((text == null) || ("".equals(text)) || (text.length() <= 0)) {
            return "";
        }

        // Ideographic and no-break spaces are listed explicitly because Java's \s matches only
        // ASCII whitespace.
        text = text
                .replaceAll(
                        "^[\u3000 \u00a0\\s]*",
                        ""
                );
        text = text
                .replaceAll(
                        "[\u3000 \u00a0\\s]*$",
                        ""
                );

        return text;
    }

    private static boolean containsChinese(String s) {
        String chinaPattern = "[\u4E00-\u9FA5]";
        Pattern pattern = Pattern.compile(chinaPattern);
        Matcher matcher = pattern.matcher(s);
        return matcher.find();
    }

    private static boolean startsWithLetter(String name) {
        char c = name.toCharArray()[0];
        // Only ASCII letters count, so an accented first letter falls to the first-character
        // branch.
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

}
