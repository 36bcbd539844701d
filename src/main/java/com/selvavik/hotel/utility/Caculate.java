/*
 * Evaluates a string by recursive descent: sum handles + and -, product handles * and /, and
 * factor handles signs, parentheses and literals, each calling the next so that * and / bind
 * tighter. The Parser's pos is the shared cursor every method advances.
 */
package com.selvavik.hotel.utility;

/**
 * Evaluates the arithmetic expressions of the web rules ("calculate"): decimal numbers, + - * /,
 * unary signs and parentheses, with the usual precedence.
 */
public class Caculate {

    /**
     * @throws IllegalArgumentException when expr is not a well-formed expression
     */
    public static double computeExpr(String expr) {
        if (expr == null) {
            throw new IllegalArgumentException("empty expression");
        }
        Parser p = new Parser(expr);
        double value = p.sum();
        p.skipSpaces();
        // Without this check, trailing text would be dropped: for "2 3", sum returns 2 with pos at
        // the 3, and this throws.
        if (p.pos < expr.length()) {
            throw new IllegalArgumentException("unexpected '" + expr.charAt(p.pos) + "' at " + p.pos + " in " + expr);
        }
        return value;
    }

    private static class Parser {
        final String s;
        int pos;

        Parser(String s) {
            this.s = s;
        }

        void skipSpaces() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        boolean eat(char c) {
            skipSpaces();
            if (pos < s.length() && s.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        double sum() {
            double v = product();
            // Looping keeps subtraction left-associative: 8-3-2 gives (8-3)-2 = 3, not 7.
            while (true) {
                if (eat('+')) {
                    v += product();
                } else if (eat('-')) {
                    v -= product();
                } else {
                    return v;
                }
            }
        }

        double product() {
            double v = factor();
            while (true) {
                if (eat('*')) {
                    v *= factor();
                } else if (eat('/')) {
                    // Double division, so dividing by 0 gives Infinity or NaN instead of throwing.
                    v /= factor();
                } else {
                    return v;
                }
            }
        }

        double factor() {
            // Signs recurse and so stack: --2 is 2, and -2*3 is (-2)*3.
            if (eat('+')) {
                return factor();
            }
            if (eat('-')) {
                return -factor();
            }
            if (eat('(')) {
                double v = sum();
                if (!eat(')')) {
                    throw new IllegalArgumentException("missing ')' in " + s);
                }
                return v;
            }
            skipSpaces();
            int start = pos;
            // Digits and dots are gathered greedily in any order, so "1.2.3" reaches parseDouble,
            // whose NumberFormatException is an IllegalArgumentException; "1e3" stops at e and
            // computeExpr rejects it.
            while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) {
                pos++;
            }
            if (start == pos) {
                throw new IllegalArgumentException("number expected at " + pos + " in " + s);
            }
            return Double.parseDouble(s.substring(start, pos));
        }
    }
}
