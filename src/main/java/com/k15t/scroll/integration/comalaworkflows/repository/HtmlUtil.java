package com.k15t.scroll.integration.comalaworkflows.repository;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;

/**
 * Utility class to deal with HTML.
 * <p>
 * Note that the result depends on the concrete parser library that is used.
 */
public class HtmlUtil {

    /**
     * Matches whitespace and sibling pairs of empty elements with optional attributes, such as `<p
     * class="x"></p> <div></div>`. Nested, self-closing or text-bearing markup does not match and
     * falls through to the parser.
     */
    private static final Pattern TRIVIALLY_BLANK_HTML_PATTERN = Pattern.compile(
        "\\s*(?:<[\\w\\-]+\\s*(?:[\\w\\-]+\\s*=\\s*(?:\"[^\"]*\"|'[^']*'|[\\w\\-]+)\\s*)*>\\s*</[\\w\\-]+>)*");

    /**
     * Return the input string if it contains text, the default String otherwise.
     *
     * @param input the input to check if it is blank
     * @return the default String in case the input only contains HTML tags without a text content
     */
    public static String defaultIfHtmlBlank(String input) {
        return defaultIfHtmlBlank(input, "");
    }

    /**
     * Return the input string if it contains text, the provided default String otherwise.
     *
     * @param input the input to check if it is blank
     * @param defaultValue the default value
     * @return the default value in case the input only contains HTML tags without a text content
     */
    public static String defaultIfHtmlBlank(String input, String defaultValue) {
        return isHtmlBlank(input) ? defaultValue : input;
    }

    /**
     * Return {@code true} if the input is an HTML string that doesn't contain any text content.
     *
     * @param input the input to check
     * @return {@code true} if the input string is an HTML string without text content, {@code false} otherwise.
     */
    public static boolean isHtmlBlank(String input) {
        // The regex check runs first so that common empty inputs skip HTML parsing.
        if (isHtmlTriviallyBlank(input)) {
            return true;
        }
        try {
            // Only the text content counts, so `<p><b> </b></p>` is blank.
            return StringUtils.isBlank(Jsoup.parseBodyFragment(input).body().text());
        } catch (Exception e) {
            // don't throw any exception for a broken input for this check
            return false;
        }
    }

    /**
     * Return {@code true} if the input is an HTML string that doesn't contain any text content
     * (i.e. {@code null}, empty String, only whitespace and/or empty HTML tags with attributes).
     *
     * @param input the input to check
     * @return {@code true} if the input string is an HTML string without text content, {@code false} otherwise.
     */
    static boolean isHtmlTriviallyBlank(String input) {
        return input == null || input.isEmpty() || TRIVIALLY_BLANK_HTML_PATTERN.matcher(input).matches();
    }
}
