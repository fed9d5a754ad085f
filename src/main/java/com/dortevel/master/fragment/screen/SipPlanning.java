/*
 * Computes the periodic investment needed to reach a financial goal, given an initial investment,
 * a rate of return and a tenure. onCreateView inflates the layout, tints and labels four input
 * fields, and wires a spinner that sets devisor and a button that validates, parses and calls
 * FinanceCalculator.payment. The listeners share state through instance fields: devisor stays -1
 * until a spinner item is picked, and the parsed values are written just before the calculation.
 * Each field clears its own error on any edit, so an error set by the button lasts until that
 * field changes.
 */
package com.dortevel.master.fragment.screen;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import catalog.widget.CommonMergeFragment;
import catalog.widget.NoDefaultSpinner;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.FinanceCalculator;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class SipPlanning extends CommonMergeFragment {


    /**
     * Inflated layout; every child view is looked up from it, and onCreateView returns it.
     */
    private View                rootView;
    private TextInputLayout     durationWrapper;
    private TextInputLayout     intialLumpsumpWrapper;
    private TextInputLayout     rateOfReturnWrapper;
    private TextInputLayout     financialGoalWrapper;

    EditText        financialGoal;
    EditText        intialLumpsump;
    EditText        rateOfReturn;
    EditText        duration;
    Button          calculate;

    TextView        result;
    /**
     * Divides the entered rate before it becomes a fraction; -1 means no tenure type has been
     * chosen, and the button shows a toast instead of calculating while it is -1.
     */
    int             devisor = -1;
    /**
     * Declared as a plain Spinner but assigned the NoDefaultSpinner found in the layout, so only
     * Spinner methods are called on it here.
     */
    Spinner duration_type;

    /**
     * Result formatter, created in onCreateView before the button can be clicked.
     */
    private DecimalFormat   df;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView                    =   inflater.inflate(R.layout.sip_planning, container, false);

        title = "SIP Planning";
        flag  = 0;

        financialGoalWrapper        =   (TextInputLayout) rootView.findViewById(R.id.financialGoalWrapper);
        financialGoal               =   (EditText) rootView.findViewById(R.id.financialGoal);
        // Tints the field's background drawable with the theme color; SRC_ATOP keeps the
        // drawable's shape and replaces only its color.
        financialGoal.getBackground()
                .setColorFilter(catalog.utils.Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
        financialGoalWrapper.setHint("Financial goal");

        // Clears the wrapper's error on any edit, so the message set by the calculate button
        // disappears once the user starts correcting this field; the other two callbacks do
        // nothing.
        financialGoal.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                if (financialGoalWrapper.getError() != null) {
                    financialGoalWrapper.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        duration            =   (EditText) rootView.findViewById(R.id.duration);
        durationWrapper     =   (TextInputLayout) rootView.findViewById(R.id.durationWrapper);
        duration.getBackground()
                .setColorFilter(catalog.utils.Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
        durationWrapper.setHint("Tenure");
        // Same error-clearing watcher, for the tenure field.
        duration.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                if (durationWrapper.getError() != null) {
                    durationWrapper.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rateOfReturn            =   (EditText) rootView.findViewById(R.id.rateOfReturn);
        rateOfReturnWrapper     =   (TextInputLayout) rootView.findViewById(R.id.rateOfReturnWrapper);
        rateOfReturn            =   (EditText) rootView.findViewById(R.id.rateOfReturn);
        rateOfReturn.getBackground()
                .setColorFilter(catalog.utils.Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
        rateOfReturnWrapper.setHint("Rate of Return");

        // Same error-clearing watcher, for the rate field.
        rateOfReturn.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                if (rateOfReturnWrapper.getError() != null) {
                    rateOfReturnWrapper.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        intialLumpsumpWrapper   =   (TextInputLayout) rootView.findViewById(R.id.intialLumpsumpWrapper);
        intialLumpsump          =   (EditText) rootView.findViewById(R.id.intialLumpsump);
        intialLumpsump.getBackground().setColorFilter(catalog.utils.Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
        intialLumpsumpWrapper.setHint("Initial Investment");

        // Same error-clearing watcher, for the initial investment field.
        intialLumpsump.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                if (intialLumpsumpWrapper.getError() != null) {
                    intialLumpsumpWrapper.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        calculate   =   (Button) rootView.findViewById(R.id.calculate);
        result      =   (TextView) rootView.findViewById(R.id.result);

        // Java uses only the last grouping interval of a pattern, so this groups by threes; with
        // at most two decimals and CEILING rounding, 2499.991 formats as 2,500 and 1500.001 as
        // 1,500.01.
        df  =   new DecimalFormat("##,##,##,###.##");
        df.setRoundingMode(RoundingMode.CEILING);

        duration_type =   (NoDefaultSpinner) rootView.findViewById(R.id.duration_type);
        // Unlike the other screen, the spinner's background gets the same theme tint as the text
        // fields.
        duration_type.getBackground()
                .setColorFilter(catalog.utils.Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
        duration_type.setPrompt("Select tenure type");
        // Maps the chosen position to the rate divisor: position 0 gives 1, 1 gives 12, 2 gives 4.
        // Any other position leaves devisor unchanged, and onNothingSelected does nothing, so
        // devisor can stay -1.
        duration_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {

                if(position == 0) {
                    devisor =   1;
                } else if(position == 1) {
                    devisor =   12;
                } else if(position == 2) {
                    devisor =   4;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Checks the inputs in a fixed order and stops at the first problem, so only one error
        // shows per click; the calculation runs only when all four fields hold text and a tenure
        // type is chosen.
        calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any exception in validation, parsing or calculation, such as a
                // NumberFormatException on non-numeric text, is logged and the result text is
                // replaced with a prompt to enter valid values.
                try {
                    if (financialGoal.getText().toString().isEmpty()) {
                        financialGoalWrapper.setError("Finacial Goal must not be empty");
                    } else if (duration.getText().toString().isEmpty()) {
                        durationWrapper.setError("Tenure must not be empty");
                    } else if (rateOfReturn.getText().toString().isEmpty()) {
                        rateOfReturnWrapper.setError("Rate Of Return must not be empty");
                    } else if (intialLumpsump.getText().toString().isEmpty()) {
                        intialLumpsumpWrapper.setError("Intial investment must not be empty");
                    } else if (devisor == -1) {
                        // The toast uses the activity held by AppState rather than this fragment's
                        // own context.
                        Toast.makeText(com.dortevel.master.global.AppState.getInstance().mainActivity, "Please choose tenure type", Toast.LENGTH_SHORT).show();
                    } else {
                        // parseInt accepts only whole numbers, so a tenure such as 2.5 throws here
                        // and the outer catch writes the prompt into the result; the Double parses
                        // also accept forms such as 1e5.
                        noOfPayment = Integer.parseInt(duration.getText().toString());
                        financialGoalAmount = Double.parseDouble(financialGoal.getText().toString());
                        intialLumpsumpAmount = Double.parseDouble(intialLumpsump.getText().toString());
                        rate = Double.valueOf(rateOfReturn.getText().toString());
                        // Turns a percentage per tenure unit into a fraction per period: with 8
                        // entered and devisor 4, rate becomes 8 / 4 = 2, then 2 / 100 = 0.02.
                        rate = rate / devisor;
                        rate = rate / 100.0f;
                        // The keyboard is hidden before the calculation, so it is hidden even when
                        // payment throws; a null current focus raises an exception that is caught
                        // and printed without stopping the calculation.
                        try {
                            ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                        // Passes the per-period rate, the tenure as the number of payments, the
                        // initial investment and the goal, plus a constant 1, in that order.
                        double period = FinanceCalculator.payment(rate, noOfPayment, intialLumpsumpAmount, financialGoalAmount, 1);
                        // The value is rounded up to two decimals by df and shown after a rupee
                        // sign.
                        result.setText("Periodic Investment is ₹" + df.format(period));
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    // Replaces any earlier result, so a stale figure is not left on screen after a
                    // failed click.
                    result.setText("Please enter valid values");
                }

            }

        });
        return rootView;
    }




    /**
     * Parsed inputs, written on each click that passes validation and read only within that same
     * click.
     */
    double  rate,financialGoalAmount,intialLumpsumpAmount;
    int     noOfPayment;
}
