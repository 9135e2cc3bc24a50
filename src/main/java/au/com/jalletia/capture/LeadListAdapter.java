/*
 * Shows leads in a RecyclerView, one row per lead with name, position, capture time, star rating,
 * sync status dot and a round photo. setLeads resolves every lead's profile up front, reusing one
 * already attached to the lead or loading it, and caches it in a map. The map key is the
 * profileId, or the badgeReference when profileId is empty. onBindViewHolder looks profiles up
 * with that same key rule, so the two methods must change together. Every row gets the same click
 * listener.
 */
package au.com.jalletia.capture;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.jalletia.capture.Exceptions.NoProfileException;
import au.com.jalletia.capture.Models.Lead;
import au.com.jalletia.capture.Models.LeadProfile;
import au.com.jalletia.capture.Models.Project;
import au.com.jalletia.capture.PicassoTransforms.CircleTransform;
import au.com.jalletia.capture.Widgets.StaticStarRating;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class LeadListAdapter extends RecyclerView.Adapter<LeadListAdapter.LeadListHolder>{

    private ArrayList<Lead> leads;
    /**
     * Profile cache keyed by profileId or, failing that, badgeReference; it is never cleared, so
     * entries from earlier lists remain, and a later lead with the same key overwrites the earlier
     * entry.
     */
    private HashMap<String,LeadProfile> profiles = new HashMap<>();
    /**
     * Used to load profiles, read colours and drawables, and start Picasso loads.
     */
    Context context;
    private View.OnClickListener itemClickListener;

    public LeadListAdapter(Context context, ArrayList<Lead> items, View.OnClickListener clickListener) {
        this.context = context;
        setLeads(items,clickListener);
    }

    /**
     * Replaces the list and listener and fills the profile cache for every item before notifying
     * the view.
     */
    public void setLeads(ArrayList<Lead> items, View.OnClickListener clickListener){
        boolean initialLoad = false;

        // leads is null only during the constructor's call, so the first load skips
        // notifyDataSetChanged, which is only needed on later reloads while the list is shown.
        if(leads == null) {
            initialLoad = true;
        }

        this.itemClickListener = clickListener;
        this.leads = items;

        for (int i = 0; i < items.size(); i++) {

            // If loading throws NoProfileException, this blank profile is cached instead, so a
            // lead without a stored profile still gets a map entry for binding.
            LeadProfile profile = new LeadProfile();

            try{
                if(items.get(i).leadProfile == null){
                    profile = items.get(i).loadAssociatedProfile(context);
                }else{
                    profile = items.get(i).leadProfile;
                }

            }catch (NoProfileException e){
            }

            // An empty profileId falls back to the badge reference as the key; for example a lead
            // with profileId "" and a badge reference is stored under the badge reference.
            if(TextUtils.isEmpty(items.get(i).profileId)) {
                profiles.put(items.get(i).badgeReference, profile);
            }else{
                profiles.put(items.get(i).profileId, profile);
            }
        }

        if(!initialLoad) {
            notifyDataSetChanged();
        }

    }

    @Override
    public LeadListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lead_list_row, parent, false);
        return new LeadListHolder(v);
    }

    @Override
    public void onBindViewHolder(LeadListHolder holder, int position) {

        Lead lead = leads.get(position);
        LeadProfile profile;

        // Same key rule as setLeads, so the lookup finds the profile cached there.
        if(TextUtils.isEmpty(lead.profileId)){
            profile = profiles.get(lead.badgeReference);
        }else{
            profile = profiles.get(lead.profileId);
        }

        Calendar profileCreationTime = Calendar.getInstance();

        // serverCreated is used as epoch milliseconds for the friendly time label.
        profileCreationTime.setTimeInMillis(lead.serverCreated);

        holder.name.setText(profile.getDisplayName());
        holder.time.setText(FormatTools.getFriendlyTime(profileCreationTime));

        String organisationPosition = profile.getOrganisationPosition();

        // The position line is collapsed, not just blanked, when there is no organisation
        // position, so the row closes up.
        if(!TextUtils.isEmpty(organisationPosition)) {
            holder.position.setVisibility(View.VISIBLE);
        }else{
            holder.position.setVisibility(View.GONE);
        }

        // One listener is shared by all rows, so it has to work out the lead from the clicked
        // view.
        holder.itemView.setOnClickListener(itemClickListener);

        holder.position.setText(organisationPosition);
        // Stars are tinted with the project's highlight colour.
        holder.imageRating.setStarRating(profile.rating,EntegyTools.parseColorString(Project.getInstance().design.getHighlightColour()));

        // mutate gives this row its own drawable state, so tinting it does not change the dot in
        // other rows that share the same drawable.
        final Drawable background = holder.syncedStatus.getBackground().mutate();
        int color;
        if(lead.synced){
            color = context.getResources().getColor(R.color.colorSynced);
        }else{
            color = context.getResources().getColor(R.color.colorUnSynced);
        }

        // SRC_IN keeps the dot's shape and alpha but replaces its colour with green-for-synced or
        // the unsynced colour from resources.
        background.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        holder.syncedStatus.setImageDrawable(background);

        //This is to create a circular view
        holder.profileImage.setBackground(context.getResources().getDrawable(R.drawable.circle_img_view));
        // A profile image URL is loaded through Picasso, cropped to a circle, with the blank
        // avatar shown until it arrives; otherwise the blank avatar itself is pushed through the
        // same circle transform.
        if(!TextUtils.isEmpty(profile.image)) {
            Picasso.with(context).load(profile.image).transform(new CircleTransform()).placeholder(R.drawable.blank_profile).into(holder.profileImage);
        }else{
            //Default Image
            Picasso.with(context).load(R.drawable.blank_profile).transform(new CircleTransform()).into(holder.profileImage);
        }

    }

    @Override
    public int getItemCount() {
        return leads.size();
    }

    /**
     * Looks up each row's child views once when the row is inflated, so binding only sets their
     * contents.
     */
    public class LeadListHolder extends RecyclerView.ViewHolder{

        public TextView name;
        public TextView position;
        public ImageView profileImage;
        public TextView time;
        public ImageView syncedStatus;
        public StaticStarRating imageRating;

        public LeadListHolder(View view) {
            super(view);
            name = view.findViewById(R.id.lead_list_row_name);
            time = view.findViewById(R.id.lead_list_row_time);
            position = view.findViewById(R.id.lead_list_row_position);
            profileImage = view.findViewById(R.id.lead_list_row_image);
            syncedStatus = view.findViewById(R.id.lead_list_row_synced_status);
            imageRating = view.findViewById(R.id.profile_rating);
        }
    }

}
