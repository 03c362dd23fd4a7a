/*
 * Decides whether a whole text fits a glob-style pattern. matchFrom walks both strings by index
 * and recurses at each '*' to try split points from the shortest to the longest. recordGroup would
 * store what each wildcard consumed, but matches passes a null array, so no captures are kept. A
 * null pattern gives false, and a null text throws NullPointerException at text.length().
 */
package com.galtenor.kxqp.platform.gameplugin.packageparser;

public final class WildcardMatcher {
    private static void recordGroup(String str, int start, int end, String[] result, int count) {
        // Skips the capture when there is no array or count is past its end.
        if (result != null && count < result.length) {
            result[count] = str.substring(start, end);
        }
    }

    // Supports '*', '?', character classes in [] with ranges, and '\' escapes.
    private static boolean matchFrom(String pattern, int pi, String text, int ti, String[] result, int count) {
        int patternLength = pattern.length();
        int textLength = text.length();
        // The loop ends only when the pattern runs out, and the match holds only if the text has
        // run out at the same point.
        while (pi != patternLength) {
            // An exhausted text can still match '*', which may consume nothing.
            if (ti == textLength && pattern.charAt(pi) != '*') {
                return false;
            }
            int j;
            switch (pattern.charAt(pi)) {
                case '*':
                    pi++;
                    // A trailing '*' takes the rest of the text. Otherwise the rest of the pattern
                    // is tried at ti, ti+1 and so on, up to textLength. Example: "a*c" against
                    // "abc" fails at j=1 on 'b', matches at j=2, and the '*' takes "b".
                    if (pi < patternLength) {
                        j = ti;
                        while (!matchFrom(pattern, pi, text, j, result, count + 1)) {
                            if (j == textLength) {
                                return false;
                            }
                            j++;
                        }
                        recordGroup(text, ti, j, result, count);
                        return true;
                    }
                    recordGroup(text, ti, textLength, result, count);
                    return true;
                case '?':
                    // Takes exactly one character; the check at the top of the loop guarantees
                    // that one is left.
                    recordGroup(text, ti, ti + 1, result, count);
                    count++;
                    pi++;
                    ti++;
                    continue;
                case '[':
                    pi++;
                    try {
                        char c = text.charAt(ti);
                        char firstChar = pattern.charAt(pi);
                        boolean matched = false;
                        // Stops at ']' or at a hit. A member is either one character or a "x-y"
                        // range compared by char value, so "[a-c]" accepts 'b'. A ']' right after
                        // '[' closes an empty class that matches nothing.
                        while (true) {
                            if (firstChar == ']') {
                                break;
                            } else if (firstChar == c) {
                                matched = true;
                                break;
                            } else {
                                pi++;
                                if (pattern.charAt(pi) == '-') {
                                    pi++;
                                    char lastChar = pattern.charAt(pi);
                                    if (firstChar <= c && c <= lastChar) {
                                        matched = true;
                                        break;
                                    } else {
                                        pi++;
                                        firstChar = pattern.charAt(pi);
                                    }
                                } else {
                                    firstChar = pattern.charAt(pi);
                                }
                            }
                        }
                        if (!matched) {
                            return false;
                        }
                        // After a hit, moves past the next ']'; an unclosed class makes indexOf
                        // return -1, which fails the match.
                        pi = pattern.indexOf(']', pi) + 1;
                        if (pi <= 0) {
                            return false;
                        }
                        recordGroup(text, ti, ti + 1, result, count);
                        count++;
                        ti++;
                        continue;
                    } catch (StringIndexOutOfBoundsException e) {
                        return false;
                    }
                case '\\':
                    // The backslash makes the next pattern character literal and falls through to
                    // the plain comparison, so "\*" matches only "*"; a trailing backslash fails.
                    pi++;
                    if (pi >= patternLength) {
                        return false;
                    }
                default:
                    break;
            }
            if (pattern.charAt(pi) != text.charAt(ti)) {
                return false;
            }
            pi++;
            ti++;
        }
        if (ti == textLength) {
            return true;
        }
        return false;
    }

    public static boolean matches(String pattern, String text) {
        return matchNonNull(pattern, text);
    }

    private static boolean matchNonNull(String pattern, String text) {
        return pattern != null && matchFrom(pattern, 0, text, 0, null, 0);
    }
}
