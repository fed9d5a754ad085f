/*
 * Lists referrals in a RecyclerView, with each row showing the referred person's name, their
 * initial, an enrollment date and an email. The RecyclerView callbacks pass to
 * createReferralViewHolder and bindReferralViewHolder, and every row uses the single referral_item
 * layout. The list is held by reference, so later changes to it show only after the adapter is
 * notified.
 */
package com.dortevel.master.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eureka.my.jiet.R;
import com.dortevel.master.bean.Referral;

import java.util.List;

public class ReferralAdapter extends RecyclerView.Adapter{

    /**
     * The caller's list itself, not a copy; getItemCount and binding both read it directly.
     */
    private List<Referral> referrals;
    public Context context;

    public ReferralAdapter(List<Referral> referrals, Context context) {
        this.referrals = referrals;
        this.context = context;
    }

        public ReferralViewHolder createReferralViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent's context and attachToRoot false, because the RecyclerView
            // attaches the row itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.referral_item, parent, false);
            ReferralViewHolder viewHolder = new ReferralViewHolder(view);

            return viewHolder;
        }


        public void bindReferralViewHolder(ReferralViewHolder holder,final int position) {
            Referral refer = referrals.get(position);
            // Name, date and email are set as returned by the Referral getters.
            holder.nameText.setText(refer.getName());
            holder.dateText.setText(refer.getEnrollDate());
            // The initial is the first character of the name, or blank when the name
            // is empty or missing.
            String name = refer.getName();
            holder.initialText.setText(name == null || name.isEmpty() ? "" : String.valueOf(name.charAt(0)));
            holder.emailText.setText(refer.getEmail());
        }

        @Override
        public int getItemCount() {
            return referrals.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createReferralViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindReferralViewHolder((ReferralViewHolder) viewHolder, position);
        }

    /**
     * The four text views are found once per inflated row, so binding does not search the view
     * tree again.
     */
    public class ReferralViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView initialText;
        public TextView dateText;
        public TextView emailText;


        public ReferralViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.refreename);
            dateText = (TextView) itemView.findViewById(R.id.dateTextView);
            initialText = (TextView) itemView.findViewById(R.id.nameinitial);
            emailText = (TextView) itemView.findViewById(R.id.refreeEmailId);
        }
    }


}
