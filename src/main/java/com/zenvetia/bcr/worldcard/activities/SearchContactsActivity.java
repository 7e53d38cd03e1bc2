/*
 * Lets the user search the cards of one group. onCreate loads the group once into mGroupCardList.
 * Each edit of the search box runs search, which passes that list and the query to
 * Card.querySearchedCardList, keeps the matches in mResultList and hands them, sorted, to the
 * CardHolderAdapter. Tapping an entry gives CardViewerActivity a copy of mResultList and opens it.
 * When the viewer returns, the group is reloaded and the current query is run again, so edits and
 * deletions made there show up.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.salesforce.R;

import java.util.LinkedList;

/**
 * 搜尋名片: the cards of one group ("category_id", 200 uploaded or 201 not uploaded) whose fields
 * contain the typed text, listed like the card holder.
 */
public class SearchContactsActivity extends FragmentActivity {

    /**
     * The whole group as last loaded, at start and after the viewer returns; every search filters
     * this list.
     */
    private LinkedList<CardModel> mGroupCardList;
    /**
     * Matches of the last search. search replaces this list rather than changing it, and a tap
     * copies it for the viewer.
     */
    private LinkedList<CardModel> mResultList = new LinkedList<>();
    private CardHolderAdapter mCardAdapter;
    private TextView mTextViewNoData;
    private EditText mEditTextSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contacts);

        // The group is 200 when the intent has no "category_id". The last argument is passed as
        // given.
        mGroupCardList = Card.querySimpleCardList(this, getIntent().getIntExtra("category_id", 200), true);

        mCardAdapter = new CardHolderAdapter(this);
        // A found card opens in the viewer as from the main list; the entry index is the
        // card's index in the result list.
        mCardAdapter.setOnItemClickListener(new CardHolderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int viewType, int position, int typePosition) {
                // Only entry rows open a card; taps on any other row type are ignored.
                if (viewType != CardHolderAdapter.TYPE_ENTRY) {
                    return;
                }
                // The viewer reads its cards from this static list. Giving it a copy keeps
                // mResultList apart from whatever the viewer does with its own list.
                CardViewerActivity.mCustomSimpleCardList = new LinkedList<>(mResultList);
                Intent intent = new Intent(SearchContactsActivity.this, CardViewerActivity.class);
                intent.putExtra(CardViewerActivity.INTENT_ID_CLICK_POSITION, typePosition);
                intent.putExtra(CardViewerActivity.INTENT_ID_QUERY_LIST_TYPE, CardViewerActivity.QUERY_LIST_TYPE.NORMAL);
                startActivityForResult(intent, CardViewerActivity.REQUEST_CODE_CARD_VIEWER);
            }

            @Override
            public boolean onItemLongClick(View view, int viewType, int position, int typePosition) {
                return false;
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView_CardList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mCardAdapter);
        mTextViewNoData = findViewById(R.id.textView_NoData);

        mEditTextSearch = findViewById(R.id.editText_Search);
        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a query of only spaces count as empty, so it shows nothing rather
                // than searching for spaces.
                search(s.toString().trim());
            }
        });
        // The empty search sets the starting state: an empty list and the no-data text hidden.
        search("");
    }

    private void search(String query) {
        LinkedList<CardModel> result = new LinkedList<>();
        // An empty query lists no cards at all rather than the whole group.
        if (query.length() > 0) {
            result.addAll(Card.querySearchedCardList(query, mGroupCardList));
        }
        mResultList = result;
        mCardAdapter.setItems(mCardAdapter.sortItems(result));
        // The no-data text shows only when a non-empty query found nothing. For example, "" gives
        // GONE, and "zz" with no match gives VISIBLE.
        mTextViewNoData.setVisibility(result.size() > 0 || query.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The viewer may have edited or deleted cards: search the group again.
        if (requestCode == CardViewerActivity.REQUEST_CODE_CARD_VIEWER) {
            // Uses the same group and default as onCreate, so the reload reads the group the
            // search was opened for.
            mGroupCardList = Card.querySimpleCardList(this, getIntent().getIntExtra("category_id", 200), true);
            search(mEditTextSearch.getText().toString().trim());
        }
    }
}
