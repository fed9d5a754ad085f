package catalog.listener;

import catalog.beans.TimeDelivery;

/**
 * Told when the user picks a delivery date or time slot at checkout.
 */
public interface OnTimeChosen {

    void onTimeSelected(TimeDelivery timeDelivery);

    void onDateSelected(String date);
}
