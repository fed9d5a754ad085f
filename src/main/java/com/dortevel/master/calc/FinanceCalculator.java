/*
 * Static time-value-of-money formulas in which type 0 places payments at period end and type 1 at
 * period start. A zero rate makes both formulas divide zero by zero and return NaN.
 */
package com.dortevel.master.calc;

/**
 * Finance tool
 * 
 * @Description Financial calculations 
 *
 */
public class FinanceCalculator {

	
	public static double payment(double rate, int numberOfPayments,
			double presentValue, double futureValue, int type) {
		// For example, rate 0.1, 1 payment, present value 100, future value 0 and type 0 give
		// -110.
		double result = -rate * (presentValue * Math.pow(1 + rate, numberOfPayments) - futureValue)
				/ ((1 + rate * type) * (Math.pow(1 + rate, numberOfPayments) - 1));

		return result;
	}

	
	public static double futureValue(double rate,
			int numberOfPayments, double payment, double presentValue, int type) {

		double result = presentValue * Math.pow(1 + rate, numberOfPayments) + payment
				* (1 + rate * type) * (Math.pow(1 + rate, numberOfPayments) - 1) / rate;

		return result;
	}

	
}
