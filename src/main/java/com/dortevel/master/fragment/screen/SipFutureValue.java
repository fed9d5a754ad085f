/*
 * Builds a future-value screen for a recurring investment plus an initial lump sum. onCreateView
 * inflates the layout, tints and labels four input fields, and wires listeners that share state
 * through fields of the fragment. The tenure-type spinner stores a divisor in devisor, which stays
 * -1 until an item is picked. The calculate button checks the four fields in turn, parses them
 * into rate, noOfPayment, periodicInvestmentAmount and intialLumpsumpAmount, scales the rate by
 * devisor and hands everything to FinanceCalculator.futureValue. Each text field clears its own
 * error as soon as its text changes, so an error set by the button lasts only until the user edits
 * that field.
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
import android.widget.TextView;
import android.widget.Toast;

import catalog.widget.CommonMergeFragment;
import catalog.widget.NoDefaultSpinner;

import com.eureka.my.jiet.R;
import com.dortevel.master.calc.FinanceCalculator;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class SipFutureValue extends CommonMergeFragment {

    /**
     * Inflated layout; every child view below is looked up from it, and it is what onCreateView
     * returns.
     */
    private View                rootView;
    private TextInputLayout     durationWrapper;
    private TextInputLayout     intialLumpsumpWrapper;
    private TextInputLayout     rateOfReturnWrapper;
    private TextInputLayout     periodicInvestmentWrapper;

    EditText        periodicInvestment;
    EditText        intialLumpsump;
    EditText        rateOfReturn;
    EditText        duration;
    Button          calculate;

    TextView        result;
    /**
     * Divides the entered rate before it becomes a fraction; -1 means no tenure type has been
     * chosen yet, and the button refuses to calculate while it is -1.
     */
    int             devisor = -1;
    NoDefaultSpinner  duration_type;

    /**
     * Result formatter, created in onCreateView before the button can be clicked.
     */
    private DecimalFormat   df;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView     =   inflater.inflate(R.layout.sip_future_value, container, false);
        periodicInvestmentWrapper   =   (TextInputLayout) rootView.findViewById(R.id.periodicInvestmentWrapper);
        periodicInvestment          =   (EditText) rootView.findViewById(R.id.periodicInvestment);
        // Tints the field's background drawable with the theme color; SRC_ATOP keeps the
        // drawable's shape and replaces only its color.
        periodicInvestment.getBackground().setColorFilter(catalog.utils.Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
        periodicInvestmentWrapper.setHint("Monthly Investment");

        // Clears the wrapper's error on any edit, so the message set by the calculate button
        // disappears once the user starts correcting this field; the other two callbacks do
        // nothing.
        periodicInvestment.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                if (periodicInvestmentWrapper.getError() != null) {
                    periodicInvestmentWrapper.setError(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) { }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        title = "Future Value";
        flag  = 0;

        duration            =   (EditText) rootView.findViewById(R.id.duration);
        durationWrapper     =   (TextInputLayout) rootView.findViewById(R.id.durationWrapper);
        duration.getBackground().setColorFilter(catalog.utils.Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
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
        rateOfReturn.getBackground().setColorFilter(catalog.utils.Utility.getThemeColor(), PorterDuff.Mode.SRC_ATOP);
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
        // at most two decimals and CEILING rounding, 1500.001 formats as 1,500.01 and 1500 as
        // 1,500.
        df  =   new DecimalFormat("##,##,##,###.##");
        df.setRoundingMode(RoundingMode.CEILING);

        duration_type =   (NoDefaultSpinner) rootView.findViewById(R.id.duration_type);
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

                if(periodicInvestment.getText().toString().isEmpty()){
                    periodicInvestmentWrapper.setError("Periodic investment must not be empty");
                } else if(duration.getText().toString().isEmpty()){
                    durationWrapper.setError("Duration must not be empty");
                } else if(rateOfReturn.getText().toString().isEmpty()){
                    rateOfReturnWrapper.setError("Rate of return must not be empty");
                } else if(intialLumpsump.getText().toString().isEmpty()){
                    intialLumpsumpWrapper.setError("Intiallumpsum must not be empty");
                } else if(devisor == -1){
                    // The toast uses the activity held by AppState rather than this fragment's own
                    // context.
                    Toast.makeText(com.dortevel.master.global.AppState.getInstance().mainActivity,"Please choose tenure type",Toast.LENGTH_SHORT).show();
                } else {
                    // Parses into the fields declared at the end of the class; the tenure must be
                    // a whole number, so input such as 2.5 makes Integer.valueOf throw and the
                    // toast is shown instead of a result.
                    try {
                    noOfPayment             =   Integer.valueOf(duration.getText().toString());
                    periodicInvestmentAmount=   Double.valueOf(periodicInvestment.getText().toString());
                    intialLumpsumpAmount    =   Double.valueOf(intialLumpsump.getText().toString());
                    rate                    =   Double.valueOf(rateOfReturn.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(com.dortevel.master.global.AppState.getInstance().mainActivity,"Please enter valid numbers",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Turns a percentage per tenure unit into a fraction per period: with 12
                    // entered and devisor 12, rate becomes 12 / 12 = 1, then 1 / 100 = 0.01.
                    rate                    =   rate/devisor;
                    rate                    =   rate/100.0f;
                    // Passes the per-period rate, the tenure as the number of payments, the
                    // periodic amount and the lump sum, plus a constant 1, in that order.
                    double futurevalue      =   FinanceCalculator.futureValue(rate,noOfPayment,periodicInvestmentAmount,intialLumpsumpAmount,1);
                    // Hides the soft keyboard; if no view has focus, getCurrentFocus returns null,
                    // the exception is caught and printed, and the result is still written below.
                    try {
                        ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    // The value is rounded up to two decimals by df and shown after a rupee sign.
                    result.setText("Future Value is ₹" + df.format(futurevalue));
                }
            }
        });

        return rootView;
    }




    /**
     * Parsed inputs, written on each click that passes validation and read only within that same
     * click.
     */
    double  rate,periodicInvestmentAmount,intialLumpsumpAmount;
    int     noOfPayment;
}
