/*
 * Shows a list of timeless missions in a RecyclerView, one item_list_mission row each, and passes
 * the listener to every row holder, which binds its mission and reports taps. The adapter keeps a
 * reference to the caller's list: refreshList swaps it for another, and removeMission deletes from
 * it in place, so the caller sees the removal too.
 */
package us.dalsano.chat.ui.mission.timeless_mission;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.TimelessMission;
import us.dalsano.chat.ui.mission.OnClickMissionListener;

/** The rows of a timeless mission list; a tap on a row's reward button goes to the listener. */
public class TimelessMissionAdapter extends RecyclerView.Adapter<TimelessMissionViewHolder> {
    private ArrayList<TimelessMission> missions;
    private final OnClickMissionListener<TimelessMission> listener;

    public TimelessMissionAdapter(ArrayList<TimelessMission> missions, OnClickMissionListener<TimelessMission> listener) {
        this.missions = missions;
        this.listener = listener;
    }

    public void refreshList(ArrayList<TimelessMission> missions) {
        this.missions = missions;
        notifyDataSetChanged();
    }

    /** Takes out the row of the mission with the same id. */
    public void removeMission(TimelessMission mission) {
        // Matches on id rather than identity, so a copy of the mission removes its row; every item
        // with that id goes, and each item needs a non-null id.
        missions.removeIf(item -> item.getId().equals(mission.getId()));
        notifyDataSetChanged();
    }

    @Override
    public TimelessMissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TimelessMissionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_mission, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(TimelessMissionViewHolder holder, int position) {
        holder.bindData(missions.get(position));
    }

    @Override
    public int getItemCount() {
        return missions == null ? 0 : missions.size();
    }
}
