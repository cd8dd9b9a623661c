/*
 * Adapter that lists the servers of one ServerGroup given at construction, using the same
 * server_item layout as ServersAdapter. Each row shows the group's country flag with the server's
 * own name, its status icon or premium lock, and a torrent label. The row equal to the
 * repository's selected server is highlighted. Taps go straight to the ServerSelectionListener,
 * with no presenter involved.
 */
package com.ralvidor.connect.servers;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvidor.connect.CApplication;
import com.ralvidor.connect.R;
import com.ralvidor.connect.api.models.ServerType;

import javax.inject.Inject;

import org.strongswan.android.utils.Utils;

import unnamed.ColorResolver;
import unnamed.Country;
import unnamed.Server;
import unnamed.ServerGroup;
import unnamed.ServerRepository;
import unnamed.UserManager;

public class SubServersAdapter extends RecyclerView.Adapter<SubServersAdapter.ViewHolder> {
    @Inject
    public ServerRepository serverRepository;

    @Inject
    public UserManager userManager;

    /**
     * Fixed for the adapter's lifetime; getItemCount, binding and clicks all index into its
     * servers.
     */
    private ServerGroup serverGroup;

    /**
     * onItemClick calls this without a null check, so it must be non-null.
     */
    private ServersAdapter.ServerSelectionListener listener;

    public SubServersAdapter(ServerGroup serverGroup, ServersAdapter.ServerSelectionListener listener) {
        CApplication.b().a(this);
        this.serverGroup = serverGroup;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.server_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Server server = (Server) serverGroup.getServers().getItem(position);
        // The city count is never shown here; it is hidden on each bind because holders are
        // recycled.
        holder.mCities.setVisibility(View.GONE);
        holder.mStatus.setImageResource(server.getStatusIcon());

        Country country = Country.fromCode(serverGroup.getCountryCode());
        holder.mFlag.setImageResource(country.getFlagRes());
        // Shows the server's name instead of the country name that ServersAdapter uses; the flag
        // still comes from the group's country code.
        holder.mName.setText(server.getName());

        // The position is captured when the row is bound, and onItemClick looks up the server at
        // that index when tapped.
        holder.mCardView.setOnClickListener(
                view -> onItemClick(this, position, view));

        // Compares with equals against the selected server. mCities' color is left alone because
        // it is hidden.
        if (server.equals(serverRepository.getSelectedServer())) {
            holder.mCardView.setCardBackgroundColor(ColorResolver.getColor(CApplication.a(), R.color.server_item_bg_selected));
            holder.mName.setTextColor(ColorResolver.getColor(CApplication.a(), R.color.server_item_text_selected));
        } else {
            holder.mCardView.setCardBackgroundColor(ColorResolver.getColor(CApplication.a(), R.color.server_item_bg_unselected));
            holder.mName.setTextColor(ColorResolver.getColor(CApplication.a(), R.color.server_item_text_unselected));
        }

        // Same rule as ServersAdapter: the lock replaces the status icon only for premium-only
        // servers and non-premium users.
        if ((server.getType() == ServerType.PREMIUM_ONLY) && !userManager.isPremium()) {
            holder.mStatus.setVisibility(View.GONE);
            holder.mType.setVisibility(View.VISIBLE);
        } else {
            holder.mStatus.setVisibility(View.VISIBLE);
            holder.mType.setVisibility(View.GONE);
        }

        holder.torrentLabel2.setVisibility(server.supportsTorrents() ? View.VISIBLE : View.INVISIBLE);

        // Same margin scheme as ServersAdapter: with two servers, position 0 gets 40dp on top and
        // position 1 gets 40dp at the bottom.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
        int small = Utils.dpToPx(1.0F);
        int medium = Utils.dpToPx(10.0F);
        int large = Utils.dpToPx(40.0F);
        if (position == 0) {
            layoutParams.setMargins(medium, large, medium, small);
        } else if (position == getItemCount() - 1) {
            layoutParams.setMargins(medium, small, medium, large);
        } else {
            layoutParams.setMargins(medium, small, medium, small);
        }
        holder.rootView.setLayoutParams(layoutParams);
    }

    public static void onItemClick(SubServersAdapter instance, int position, View view) {
        // Looks up the position in the group's server list when the row is tapped, not when it was
        // bound.
        instance.listener.onServerSelected((Server) instance.serverGroup.getServers().getItem(position));
    }

    @Override
    public int getItemCount() {
        return serverGroup.getServers().size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.server_flag)
        ImageView mFlag;

        @BindView(R.id.server_name)
        TextView mName;

        @BindView(R.id.cities)
        TextView mCities;

        @BindView(R.id.server_status)
        ImageView mStatus;

        @BindView(R.id.server_type)
        View mType;

        @BindView(R.id.torrent_label_2)
        ImageView torrentLabel2;

        @BindView(R.id.card)
        CardView mCardView;

        private View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}
