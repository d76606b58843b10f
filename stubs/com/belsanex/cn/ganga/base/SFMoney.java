// Stand-in for the aggregator framework: an amount of money, kept in fen.
package com.belsanex.cn.ganga.base;

import java.math.BigDecimal;

public final class SFMoney {
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private final BigDecimal fen;

    private SFMoney(BigDecimal fen) {
        this.fen = fen;
    }

    public static SFMoney createFromRMBFen(BigDecimal fen) {
        return new SFMoney(fen);
    }

    public SFMoney multiply(BigDecimal factor) {
        return new SFMoney(fen.multiply(factor));
    }

    /** The amount in yuan without trailing zeros: 1200 fen gives 12, 650 fen gives 6.5. */
    public BigDecimal valueOfRMBYuan() {
        BigDecimal yuan = fen.divide(HUNDRED).stripTrailingZeros();
        return yuan.scale() < 0 ? yuan.setScale(0) : yuan;
    }
}
