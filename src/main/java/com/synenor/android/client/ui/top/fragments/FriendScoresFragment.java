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

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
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
import com.synenor.android.server.firestore.entities.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Leaderboard of the player's Facebook friends for one LeaderboardType, 25 rows a page. The
 * friends' ids come from the Graph request "me/friends" with the token LeaderboardsFragment got
 * for the user_friends permission. A query takes at most 10 ids, so the ids are split into chunks,
 * each chunk is paged on its own, and the chunks' rows are merged best first. The rank is the
 * position in the merged list.
 */
public class FriendScoresFragment extends BaseFragment {

    private static final String TYPE = "type";
    /**
     * Also the limit of each chunk's query, so a chunk that returns fewer rows has ended.
     */
    private static final int PAGE_SIZE = 25;
    /**
     * The most ids a whereIn query accepts.
     */
    private static final int CHUNK_SIZE = 10;

    private RecyclerView leaderboards;
    private ProgressBar loading;

    private ScoresAdapter adapter;

    private LeaderboardType type;
    /**
     * Per chunk: its friend ids, the documents fetched but not shown yet (best first), the last
     * document fetched (the cursor for its next query), and whether the server has no more.
     */
    private List<List<String>> chunks = new ArrayList<>();
    private List<List<DocumentSnapshot>> fetched = new ArrayList<>();
    private List<DocumentSnapshot> lasts = new ArrayList<>();
    private List<Boolean> ended = new ArrayList<>();
    /**
     * Picture url by Facebook id, from the Graph answer.
     */
    private Map<String, String> pictures = new HashMap<>();
    /**
     * True while a LoadingItem ends the list and the next page has not been asked for.
     */
    private boolean hasNext;
    /**
     * The user's cached best value; 0 means no score yet, so no user row is shown.
     */
    private int userValue;
    /**
     * Set once the user's row is added, so that row appears at most once.
     */
    private boolean userEntered;
    /**
     * Rank of the next row.
     */
    private int position = 1;

    /**
     * For the system, which makes the fragment again after rotation or process death; the type
     * comes back with the arguments.
     */
    public FriendScoresFragment() {
    }

    /**
     * The type goes into the arguments so it survives when the system recreates the fragment.
     */
    public FriendScoresFragment(LeaderboardType type) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(TYPE, type);
        setArguments(arguments);
    }

    public static FriendScoresFragment newInstance(LeaderboardType type) {
        return new FriendScoresFragment(type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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
            // Read once, so a best score set while the page is open is not reflected.
            userValue = Facade.getInstance().cache().getUserBestClicks(getContext());
        } else {
            userValue = Facade.getInstance().cache().getUserBestSpeed(getContext());
        }

        // The pages are children of LeaderboardsFragment, which holds the token.
        AccessToken accessToken = ((LeaderboardsFragment) getParentFragment()).getAccessToken();
        Bundle parameters = new Bundle();
        // Asks only for each friend's id and large picture.
        parameters.putString("fields", "id,picture.type(large)");
        new GraphRequest(
                accessToken,
                "me/friends",
                parameters,
                null,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        // A null context means the fragment was detached before the answer came,
                        // so nothing is touched.
                        if (getContext() == null) {
                            return;
                        }
                        // An answer that can't be read leaves the spinner, as a failed query does.
                        try {
                            JSONArray data = response.getJSONObject().getJSONArray("data");
                            List<String> ids = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject friend = data.getJSONObject(i);
                                String id = friend.getString("id");
                                ids.add(id);
                                // A friend without a picture gets a row without one.
                                JSONObject picture = friend.optJSONObject("picture");
                                if (picture != null) {
                                    pictures.put(id, picture.getJSONObject("data").getString("url"));
                                }
                            }
                            // The four per-chunk lists grow together, so index i names the same
                            // chunk in each. For example, 23 friends give chunks of 10, 10 and 3.
                            for (int i = 0; i < ids.size(); i += CHUNK_SIZE) {
                                chunks.add(ids.subList(i, Math.min(i + CHUNK_SIZE, ids.size())));
                                fetched.add(new ArrayList<>());
                                lasts.add(null);
                                ended.add(false);
                            }
                            // With no friends there are no chunks, and the empty query set
                            // succeeds at once.
                            loadPage();
                        } catch (JSONException ignored) {
                        }
                    }
                }
        ).executeAsync();

        leaderboards.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Cleared before loading, so repeated scroll events ask for each page once.
                if (!recyclerView.canScrollVertically(2) && hasNext) {
                    hasNext = false;
                    loadPage();
                }
            }
        });
    }

    /**
     * Queries every chunk that has nothing fetched left and may have more on the server, then
     * adds the next page. With no friends no query runs and only the user's row is shown.
     */
    private void loadPage() {
        List<Task<QuerySnapshot>> queries = new ArrayList<>();
        final List<Integer> queried = new ArrayList<>();
        for (int i = 0; i < chunks.size(); i++) {
            // A chunk that still has fetched rows left is not queried again yet.
            if (fetched.get(i).isEmpty() && !ended.get(i)) {
                if (type == LeaderboardType.CLICKS) {
                    queries.add(Facade.getInstance().cloud().getFriendClicksStartAfter(lasts.get(i), chunks.get(i), PAGE_SIZE));
                } else {
                    queries.add(Facade.getInstance().cloud().getFriendSpeedStartAfter(lasts.get(i), chunks.get(i), PAGE_SIZE));
                }
                // Records each query's chunk index, so result k maps back to chunk queried.get(k).
                queried.add(i);
            }
        }

        // The results keep the order of the queries. If any fails, nothing is shown.
        Tasks.whenAllSuccess(queries).addOnSuccessListener(new OnSuccessListener<List<Object>>() {
            @Override
            public void onSuccess(List<Object> results) {
                if (getContext() == null) {
                    return;
                }
                for (int k = 0; k < results.size(); k++) {
                    int i = queried.get(k);
                    List<DocumentSnapshot> documents = ((QuerySnapshot) results.get(k)).getDocuments();
                    fetched.get(i).addAll(documents);
                    // A short page is the chunk's last one.
                    if (documents.size() < PAGE_SIZE) {
                        ended.set(i, true);
                    } else {
                        // The cursor moves only on a full page, since an ended chunk is never
                        // queried again.
                        lasts.set(i, documents.get(documents.size() - 1));
                    }
                }
                addPage();
            }
        });
    }

    /**
     * Takes up to a page of rows, always the best among the chunks' first fetched documents. It
     * stops early when a chunk with more on the server has none fetched left, since its next row
     * is not known yet. The user's row goes before the first friend whose value is not greater.
     */
    private void addPage() {
        // Every page after the first replaces the LoadingItem placeholder.
        if (adapter.getItemCount() > 0) {
            // When the adapter is not empty, its last row is the LoadingItem, because a later page
            // only loads after one was added.
            adapter.removeLastItem();
        }
        loading.setVisibility(View.GONE);
        leaderboards.setVisibility(View.VISIBLE);

        List<TopScoreItem> items = new ArrayList<>();
        for (int n = 0; n < PAGE_SIZE; n++) {
            // -1 means no chunk has a fetched row left.
            int best = -1;
            for (int i = 0; i < chunks.size(); i++) {
                if (!fetched.get(i).isEmpty()
                        && (best == -1 || getValue(fetched.get(i).get(0)) > getValue(fetched.get(best).get(0)))) {
                    best = i;
                }
            }
            if (best == -1) {
                break;
            }
            DocumentSnapshot doc = fetched.get(best).remove(0);
            int value = getValue(doc);
            // On an equal value the user ranks above the friend.
            if (!userEntered && userValue != 0 && userValue >= value) {
                items.add(createUserItem());
                userEntered = true;
            }
            items.add(createFriendItem(doc, value));
            // This chunk's next row may beat the rows still buffered in other chunks, so the page
            // stops until it is fetched.
            if (fetched.get(best).isEmpty() && !ended.get(best)) {
                break;
            }
        }

        // There is more while any chunk has rows buffered or may have more on the server.
        hasNext = false;
        for (int i = 0; i < chunks.size(); i++) {
            if (!fetched.get(i).isEmpty() || !ended.get(i)) {
                hasNext = true;
            }
        }
        if (hasNext) {
            // Placeholder row that stays at the bottom until the next page arrives.
            items.add(new LoadingItem());
        } else if (!userEntered && userValue != 0) {
            items.add(createUserItem());
            userEntered = true;
        }
        adapter.addItems(items);
    }

    private int getValue(DocumentSnapshot doc) {
        User user = doc.toObject(User.class);
        if (type == LeaderboardType.CLICKS) {
            return user.getBestClicks();
        }
        return user.getBestSpeed();
    }

    private ScoreItem createFriendItem(DocumentSnapshot doc, int value) {
        User user = doc.toObject(User.class);
        ScoreItem item = new ScoreItem();
        item.setId(doc.getId());
        item.setName(user.getName());
        item.setValue(value);
        item.setCharacter(com.synenor.android.client.models.Character.get(user.getCharacter()));
        // Looked up by the stored Facebook id. A friend missing from the Graph answer, or without
        // a picture, gets null.
        item.setFacebookPicture(pictures.get(user.getFacebookId()));
        // Ranks follow the order rows are created, and the user's row takes a rank too.
        item.setPosition(position++);
        return item;
    }

    /**
     * Row for the signed-in user, built from cached values and marked with setUser(true).
     */
    private ScoreItem createUserItem() {
        ScoreItem userItem = new ScoreItem();
        userItem.setId(Facade.getInstance().cache().getUserId(getContext()));
        userItem.setName(Facade.getInstance().cache().getUserName(getContext()));
        userItem.setValue(userValue);
        userItem.setCharacter(com.synenor.android.client.models.Character.get(Facade.getInstance().cache().getActiveCharacter(getContext())));
        userItem.setFacebookPicture(Facade.getInstance().cache().getUserPicture(getContext()));
        userItem.setPosition(position++);
        userItem.setUser(true);
        return userItem;
    }
}
