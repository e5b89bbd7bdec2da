/*
 * Shows one paged leaderboard, clicks or speed, in a RecyclerView and places the current user in
 * it. The first page of 25 entries is loaded. When the user has a cached best, a query of higher
 * results is loaded with it, and the counts in those results give the rank of a user row pinned at
 * the top. Each page is appended with a trailing LoadingItem, and the task for the following page
 * is obtained at once and kept in next. The scroll listener consumes that task when the list
 * reaches its bottom. Ranks are derived from the adapter's item count, so the list's contents and
 * the numbering move together.
 */
package com.synenor.android.client.ui.top.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.synenor.android.R;
import com.synenor.android.client.ui.BaseFragment;
import com.synenor.android.client.ui.top.adapters.ScoresAdapter;
import com.synenor.android.client.ui.top.items.LeaderboardType;
import com.synenor.android.client.ui.top.items.LoadingItem;
import com.synenor.android.client.ui.top.items.ScoreItem;
import com.synenor.android.client.ui.top.items.ScoresLayoutManager;
import com.synenor.android.client.ui.top.items.TopScoreItem;
import com.synenor.android.common.facade.Facade;
import com.synenor.android.server.firestore.entities.Score;
import com.synenor.android.server.firestore.entities.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TopScoresFragment extends BaseFragment {

    /**
     * Arguments key for the leaderboard type, written by the type-taking constructor and read in
     * onActivityCreated.
     */
    private static final String TYPE = "type";

    private RecyclerView leaderboards;
    private ProgressBar loading;

    private ScoresAdapter adapter;

    private LeaderboardType type;
    /**
     * Task for the following page; null before the first page arrives, after the scroll listener
     * has claimed it, and after an empty page ends the list.
     */
    private Task<QuerySnapshot> next;
    /**
     * The user's cached best for this type; 0 counts as no score, which skips the rank query and
     * every user row.
     */
    private int userValue;
    /**
     * Set once the user's row is placed inside the ranked list, so later pages and the final empty
     * page don't add it again; the pinned top row leaves it false.
     */
    private boolean userEntered;

    /**
     * For the system, which makes the fragment again after rotation or process death; the type
     * comes back with the arguments.
     */
    public TopScoresFragment() {
    }

    public TopScoresFragment(LeaderboardType type) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(TYPE, type);
        setArguments(arguments);
    }

    public static TopScoresFragment newInstance(LeaderboardType type) {
        return new TopScoresFragment(type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_top_scores, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        type = (LeaderboardType) getArguments().getSerializable(TYPE);
        leaderboards = findViewById(R.id.leaderboards);
        loading = findViewById(R.id.loading);

        adapter = new ScoresAdapter(getContext(), type);
        leaderboards.setLayoutManager(new ScoresLayoutManager(getContext()));
        leaderboards.setItemAnimator(new DefaultItemAnimator());
        leaderboards.setAdapter(adapter);

        if (type == LeaderboardType.CLICKS) {
            userValue = Facade.getInstance().cache().getUserBestClicks(getContext());
        }
        else {
            userValue = Facade.getInstance().cache().getUserBestSpeed(getContext());
        }

        Task<QuerySnapshot> greater = null;
        Task<QuerySnapshot> top;
        if (type == LeaderboardType.CLICKS) {
            if (userValue != 0) {
                greater = Facade.getInstance().cloud().getGreaterThanClicks(userValue);
            }
            // The first page passes null where later pages pass the last document already shown.
            top = Facade.getInstance().cloud().getTopClicksStartAfter(null, 25);
        }
        else {
            if (userValue != 0) {
                greater = Facade.getInstance().cloud().getGreaterThanSpeed(userValue);
            }
            top = Facade.getInstance().cloud().getTopSpeedStartAfter(null, 25);
        }

        if (greater == null) {
            top.addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                    onLoadTopSuccess(null, queryDocumentSnapshots);
                }
            });
        }
        else {
            // whenAllSuccess returns results in argument order, so index 0 is the higher-results
            // query and index 1 the top page; if either fails, no listener runs and the progress
            // bar stays.
            Tasks.whenAllSuccess(greater, top).addOnSuccessListener(new OnSuccessListener<List<Object>>() {
                @Override
                public void onSuccess(List<Object> objects) {
                    onLoadTopSuccess((QuerySnapshot) objects.get(0), (QuerySnapshot) objects.get(1));
                }
            });
        }

        leaderboards.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(2) is false once the list can't move further down. Nulling
                // next right after attaching makes repeated scroll events claim each page only
                // once; loadTopList sets it again.
                if (!recyclerView.canScrollVertically(2) && next != null) {
                    next.addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            if (getContext() == null) {
                                return;
                            }
                            // Removes the trailing LoadingItem before the new page and its own
                            // LoadingItem are appended.
                            adapter.removeLastItem();
                            loadTopList(queryDocumentSnapshots);
                        }
                    });
                    next = null;
                }
            }
        });
    }

    private void onLoadTopSuccess(QuerySnapshot greater, QuerySnapshot top) {
        // Results can arrive after the fragment has lost its context; then nothing is touched.
        if (getContext() == null) {
            return;
        }
        loading.setVisibility(View.GONE);
        leaderboards.setVisibility(View.VISIBLE);
        if (greater != null) {
            // Rank is one plus the summed counts of the higher results: counts 3 and 2 put the
            // user at 6.
            int position = 1;
            for (DocumentSnapshot d : greater.getDocuments()) {
                Score score = d.toObject(Score.class);
                position += score.getCount();
            }
            adapter.addItems(Arrays.asList(createUserItem(position)));
        }
        loadTopList(top);
    }

    private void loadTopList(QuerySnapshot query) {
        List<DocumentSnapshot> documents = query.getDocuments();
        int size = documents.size();
        List<TopScoreItem> items;
        // Ranks continue from the adapter's size once the LoadingItem is gone. With a score, index
        // 0 holds the pinned row, so the count already equals the next rank; without one, the
        // increment makes index 0 rank 1.
        int position = adapter.getItemCount();
        if (userValue == 0) {
            position++;
        }
        // An empty page ends paging with no LoadingItem and no new task, and a user not yet placed
        // goes last.
        if (size == 0) {
            if (!userEntered && userValue != 0) {
                adapter.addItems(Arrays.asList(createUserItem(position)));
                userEntered = true;
            }
            return;
        }

        items = new ArrayList<>();
        for (int k = 0; k < size; k++) {
            DocumentSnapshot doc = documents.get(k);
            User userInDB = doc.toObject(User.class);
            // The user's own stored entry is skipped so they appear only as the row built from
            // cache.
            if (doc.getId().equals(Facade.getInstance().cache().getUserId(getContext()))) {
                continue;
            }
            int value;
            if (type == LeaderboardType.CLICKS) {
                value = userInDB.getBestClicks();
            }
            else {
                value = userInDB.getBestSpeed();
            }
            if (!userEntered && userValue != 0) {
                // The user goes above the first entry they match or beat, so ties rank the user
                // first: user 40 against entries 50 and 40 gives 50 at 1, the user at 2 and 40 at
                // 3.
                if (userValue >= value) {
                    items.add(createUserItem(position));
                    position++;
                    userEntered = true;
                }
            }
            items.add(createTopItem(userInDB, doc.getId(), value, position));
            position++;
        }
        items.add(new LoadingItem()); // Add a loading progress bar
        adapter.addItems(items);

        // The next page's task is obtained now from this page's last document; the scroll listener
        // attaches to it later.
        DocumentSnapshot last = documents.get(query.size() - 1);
        if (type == LeaderboardType.CLICKS) {
            next = Facade.getInstance().cloud().getTopClicksStartAfter(last, 25);
        }
        else {
            next = Facade.getInstance().cloud().getTopSpeedStartAfter(last, 25);
        }
    }

    private ScoreItem createTopItem(User user, String id, int value, int position) {
        ScoreItem item = new ScoreItem();
        item.setId(id);
        item.setName(user.getName());
        item.setValue(value);
        item.setCharacter(com.synenor.android.client.models.Character.get(user.getCharacter()));
        item.setPosition(position);
        return item;
    }

    private ScoreItem createUserItem(int position) {
        ScoreItem userItem = new ScoreItem();
        userItem.setId(Facade.getInstance().cache().getUserId(getContext()));
        userItem.setName(Facade.getInstance().cache().getUserName(getContext()));
        userItem.setValue(userValue);
        userItem.setCharacter(com.synenor.android.client.models.Character.get(Facade.getInstance().cache().getActiveCharacter(getContext())));
        userItem.setPosition(position);
        userItem.setUser(true);
        return userItem;
    }
}
