package com.belravan.util;

/**
 * Utility class for Unicode Characters
 *
 *
 */
public final class Chars
{
    /**
     * Whitespace test: control separators and space characters, excluding non-breaking spaces
     */
    public static boolean isWhitespace(char ch)
    {
        return ('\t' <= ch && ch <= '\r') || ('\u001C' <= ch && ch <= '\u001F') ||
            isSpaceChar(ch) && ch != '\u00A0' && ch != '\u2007' && ch != '\u202F';
    }
    /**
     * Unicode space, line and paragraph separator test
     */
    public static boolean isSpaceChar(char ch)
    {
        return ' ' == ch || '\u00A0' == ch || '\u1680' == ch || '\u180E' == ch || 
            '\u2000' <= ch && ch <= '\u200A' || '\u202F' == ch || '\u205F' == ch ||
            '\u3000' == ch || '\u2028' == ch || '\u2029' == ch;
    }

    /** Letter test based on upper and lower case only */
    public static boolean isLetter(char ch)
    {
        return Character.isUpperCase(ch) || Character.isLowerCase(ch);
    }

    public static boolean isLetterOrDigit(char ch)
    {
        return isLetter(ch) || Character.isDigit(ch);
    }
}
