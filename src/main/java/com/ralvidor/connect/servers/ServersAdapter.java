/*
 * RecyclerView adapter that draws one row per server group from the injected ServerRepository,
 * reading getServerGroups() on every bind and count. A group with several servers shows a city
 * count and an arrow, and a tap opens it through the presenter. A single-server row shows that
 * server's status icon or premium lock and its torrent label, and a tap reports the server through
 * ServerSelectionListener. The row holding the repository's selected server is highlighted.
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
import unnamed.ServersPresenter;
import unnamed.UserManager;

public class ServersAdapter extends RecyclerView.Adapter<ServersAdapter.ViewHolder> {
    @Inject
    public ServerRepository serverRepository;

    @Inject
    public UserManager userManager;

    /**
     * May be null; taps on single-server rows then do nothing.
     */
    private ServerSelectionListener listener;

    private ServersPresenter presenter;

    public ServersAdapter(ServersPresenter presenter, ServerSelectionListener listener) {
        CApplication.b().a(this);
        this.presenter = presenter;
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
        ServerGroup serverGroup = serverRepository.getServerGroups().get(position);

        // Holders are recycled, so each branch sets the visibility of every view it touches;
        // otherwise a lock icon from an earlier row could remain. With 3 servers the label reads
        // "3 " followed by the cities string.
        if (serverGroup.getServers().size() > 1) {
            holder.mCities.setText(
                    String.valueOf(serverGroup.getServers().size()) + " " +
                            CApplication.a().getString(R.string.server_list_cities));

            holder.mCities.setVisibility(View.VISIBLE);
            holder.mStatus.setImageResource(R.mipmap.arrow_right);
            holder.mStatus.setVisibility(View.VISIBLE);
            holder.mType.setVisibility(View.GONE);
            holder.torrentLabel2.setVisibility(View.INVISIBLE);
        }
        else {
            // Only the group's first server is shown on this row.
            Server server = (Server) serverGroup.getServers().getItem(0);
            holder.mCities.setVisibility(View.GONE);
            holder.mStatus.setImageResource(server.getStatusIcon());

            // The lock view replaces the status icon only for a premium-only server when the user
            // is not premium.
            if ((server.getType() == ServerType.PREMIUM_ONLY) && !userManager.isPremium()) {
                holder.mStatus.setVisibility(View.GONE);
                holder.mType.setVisibility(View.VISIBLE);
            } else {
                holder.mStatus.setVisibility(View.VISIBLE);
                holder.mType.setVisibility(View.GONE);
            }

            // INVISIBLE keeps the label's space, so rows stay aligned whether or not it is shown.
            holder.torrentLabel2.setVisibility(server.supportsTorrents() ? View.VISIBLE : View.INVISIBLE);
        }

        Country country = Country.fromCode(serverGroup.getCountryCode());
        holder.mFlag.setImageResource(country.getFlagRes());
        holder.mName.setText(country.getName());

        // Set on every bind so the listener refers to this row's group, not a group left on a
        // recycled holder.
        holder.mCardView.setOnClickListener(
                view -> onItemClick(this, serverGroup, view));

        // A multi-city group is highlighted whenever any one of its servers is the selected one.
        if (serverGroup.getServers().contains(serverRepository.getSelectedServer())) {
            holder.mCardView.setCardBackgroundColor(ColorResolver.getColor(CApplication.a(), R.color.server_item_bg_selected));
            holder.mName.setTextColor(ColorResolver.getColor(CApplication.a(), R.color.server_item_text_selected));
            holder.mCities.setTextColor(ColorResolver.getColor(CApplication.a(), R.color.server_item_text_selected));
        } else {
            holder.mCardView.setCardBackgroundColor(ColorResolver.getColor(CApplication.a(), R.color.server_item_bg_unselected));
            holder.mName.setTextColor(ColorResolver.getColor(CApplication.a(), R.color.server_item_text_unselected));
            holder.mCities.setTextColor(ColorResolver.getColor(CApplication.a(), R.color.server_item_text_unselected));
        }

        // Margins are 10dp at the sides and 1dp between rows, with 40dp above the first row and
        // below the last. With 3 groups, position 0 gets 40dp on top and position 2 gets 40dp at
        // the bottom. With one group only the first branch runs, so there is no 40dp at the
        // bottom. They are set on every bind because a recycled holder keeps its old margins.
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

    public static void onItemClick(ServersAdapter instance, ServerGroup serverGroup, View view) {
        // A one-server group selects its server directly; any other size opens the group through
        // the presenter.
        if (serverGroup.getServers().size() == 1) {
            if (instance.listener != null) {
                instance.listener.onServerSelected((Server) serverGroup.getServers().getItem(0));
            }
        } else {
            instance.presenter.openServerGroup(serverGroup);
        }
    }

    @Override
    public int getItemCount() {
        // Read from the repository on each call, matching the position lookup in onBindViewHolder.
        return serverRepository.getServerGroups().size();
    }

    public interface ServerSelectionListener {
        void onServerSelected(Server server);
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

        /**
         * The item's root view, kept so onBindViewHolder can change its RecyclerView.LayoutParams.
         */
        private View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}
