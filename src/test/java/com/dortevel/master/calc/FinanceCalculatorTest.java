package com.dortevel.master.calc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FinanceCalculatorTest {

    @Test
    public void sipPlanningPaymentReachesTheGoal() {
        // 1% a month, 12 payments at the start of each period, nothing invested yet, goal 10000.
        double payment = FinanceCalculator.payment(0.01, 12, 0, 10000, 1);
        assertEquals(780.68, payment, 0.01);
        // Paying that amount for 12 periods grows to the goal again.
        assertEquals(10000, FinanceCalculator.futureValue(0.01, 12, payment, 0, 1), 0.01);
    }
}
