/*
 * Evaluates arithmetic formulas made of numbers, + - * /, parentheses and unary signs by recursive
 * descent. The three parse methods share one cursor (mExpr, mPos). caculate resets that cursor and
 * is synchronized on the single shared instance, so concurrent formulas cannot disturb each other.
 * Bad input becomes NaN instead of an exception. The static digitUpperCase turns an amount into
 * Chinese uppercase money text, using integerUpperCase for the whole part.
 */
package com.alvedex.android.workflow.formwidget;

import com.alvedex.android.libs.util.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 四则运算：计算由数字、+ - * / 和括号组成的公式（计算组件与明细表小计、总计使用）
 */
public class Operator {
    /**
     * Indexed by digit value 0 to 9.
     */
    private static final String[] DIGITS = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    /**
     * Indexed by position within a four-digit group (pos % 4).
     */
    private static final String[] DIGIT_UNITS = {"", "拾", "佰", "仟"};
    /**
     * Indexed by four-digit group number (pos / 4). The 19 digits of a long need index 4 at most.
     */
    private static final String[] GROUP_UNITS = {"", "万", "亿", "万亿", "亿亿"};

    private static Operator sInstance;

    private Logger logger = Logger.getLogger(Operator.class);

    /**
     * Parse state, valid only during one caculate call.
     */
    private String mExpr;
    private int mPos;

    private Operator() {
    }

    public static synchronized Operator getInstance() {
        if (sInstance == null) {
            sInstance = new Operator();
        }
        return sInstance;
    }

    /**
     * 计算公式的值；除数为0时得到Infinity或NaN，公式不合法时返回NaN
     */
    public synchronized Double caculate(String expression) {
        if (expression == null) {
            return Double.NaN;
        }
        mExpr = expression;
        mPos = 0;
        try {
            double value = parseExpression();
            skipSpaces();
            if (mPos != mExpr.length()) {
                throw new IllegalArgumentException("unexpected '" + mExpr.charAt(mPos) + "' at " + mPos);
            }
            return value;
        } catch (IllegalArgumentException e) {
            logger.e("invalid expression: " + expression + ", " + e.getMessage());
            return Double.NaN;
        }
    }

    // expression := term (('+' | '-') term)*
    private double parseExpression() {
        double value = parseTerm();
        while (true) {
            char c = peek();
            if (c == '+') {
                mPos++;
                value += parseTerm();
            } else if (c == '-') {
                mPos++;
                value -= parseTerm();
            } else {
                return value;
            }
        }
    }

    // term := factor (('*' | '/') factor)*
    private double parseTerm() {
        double value = parseFactor();
        while (true) {
            char c = peek();
            if (c == '*') {
                mPos++;
                value *= parseFactor();
            } else if (c == '/') {
                mPos++;
                value /= parseFactor();
            } else {
                return value;
            }
        }
    }

    // factor := ('+' | '-') factor | '(' expression ')' | number
    private double parseFactor() {
        char c = peek();
        if (c == '+') {
            mPos++;
            return parseFactor();
        }
        if (c == '-') {
            mPos++;
            return -parseFactor();
        }
        if (c == '(') {
            mPos++;
            double value = parseExpression();
            // An unclosed "(1+2" reaches the end, and peek returns '\0' there, so this throws and
            // caculate returns NaN.
            if (peek() != ')') {
                throw new IllegalArgumentException("missing ')' at " + mPos);
            }
            mPos++;
            return value;
        }
        int start = mPos;
        while (mPos < mExpr.length() && (Character.isDigit(mExpr.charAt(mPos)) || mExpr.charAt(mPos) == '.')) {
            mPos++;
        }
        if (start == mPos) {
            throw new IllegalArgumentException("number expected at " + start);
        }
        try {
            return Double.parseDouble(mExpr.substring(start, mPos));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad number " + mExpr.substring(start, mPos));
        }
    }

    /**
     * Skips whitespace before looking. At the end of input it returns '\0', which matches no
     * operator, so every loop and branch stops there.
     */
    private char peek() {
        skipSpaces();
        return mPos < mExpr.length() ? mExpr.charAt(mPos) : '\0';
    }

    private void skipSpaces() {
        while (mPos < mExpr.length() && Character.isWhitespace(mExpr.charAt(mPos))) {
            mPos++;
        }
    }

    /**
     * 将金额转换为中文大写，如 1234.56 转为 壹仟贰佰叁拾肆元伍角陆分（保留到分，四舍五入）
     */
    public static String digitUpperCase(double num) {
        // Converts through Double.toString and rounds half up to two decimals. For example, 0.125
        // gives 0.13. After that the integer part and the cents are separated.
        BigDecimal value = new BigDecimal(Double.toString(num)).setScale(2, RoundingMode.HALF_UP);
        // Amounts that round to zero, such as -0.001, have signum 0 and get no minus sign.
        String sign = value.signum() < 0 ? "负" : "";
        value = value.abs();
        long integer = value.longValue();
        // The cents are the two digits after the point. For example, 100.05 gives integer 100,
        // cents 5, jiao 0 and fen 5.
        int cents = value.subtract(new BigDecimal(integer)).movePointRight(2).intValue();
        int jiao = cents / 10;
        int fen = cents % 10;
        if (integer == 0 && cents == 0) {
            return "零元整";
        }
        StringBuilder sb = new StringBuilder(sign);
        if (integer > 0) {
            sb.append(integerUpperCase(integer)).append("元");
        }
        if (cents == 0) {
            sb.append("整");
        } else {
            if (jiao > 0) {
                sb.append(DIGITS[jiao]).append("角");
            } else if (integer > 0) {
                sb.append(DIGITS[0]);
            }
            if (fen > 0) {
                sb.append(DIGITS[fen]).append("分");
            }
        }
        return sb.toString();
    }

    /**
     * Walks the digits from left to right, where pos is the power of ten. Each non-zero digit gets
     * its in-group unit, and a group unit is appended at the end of a four-digit group only if
     * that group had a non-zero digit. A run of zeros becomes one 零, written only before the next
     * non-zero digit, so trailing zeros vanish. For example, 10010 gives 壹万零壹拾.
     */
    private static String integerUpperCase(long n) {
        String digits = String.valueOf(n);
        StringBuilder sb = new StringBuilder();
        boolean pendingZero = false;
        boolean groupHasDigit = false;
        for (int i = 0; i < digits.length(); i++) {
            int pos = digits.length() - 1 - i;
            int d = digits.charAt(i) - '0';
            if (d == 0) {
                pendingZero = sb.length() > 0;
            } else {
                if (pendingZero) {
                    sb.append(DIGITS[0]);
                    pendingZero = false;
                }
                sb.append(DIGITS[d]).append(DIGIT_UNITS[pos % 4]);
                groupHasDigit = true;
            }
            if (pos % 4 == 0) {
                if (groupHasDigit) {
                    sb.append(GROUP_UNITS[pos / 4]);
                }
                groupHasDigit = false;
            }
        }
        return sb.toString();
    }
}
