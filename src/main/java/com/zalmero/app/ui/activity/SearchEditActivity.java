/*
 * Takes a search keyword and hands it to the router. initView wires the keyboard's search action
 * and the two buttons, and initData fills the field from the intent extras. The keyboard action
 * and the search button both call search(), so they behave the same way.
 */
package com.zalmero.app.ui.activity;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.blankj.utilcode.util.EncodeUtils;
import com.souche.android.router.core.Router;
import com.zalmero.app.R;
import com.zalmero.app.ui.base.AppActivity;

/**
 * Search input: "keyss" as the text and "defHint" as the hint. Searching (keyboard action or the
 * button) opens the web container's search page with the keyword; an empty field takes the hint.
 */
public class SearchEditActivity extends AppActivity {

    private EditText searchEdit;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_search_edit;
    }

    @Override
    protected void initView() {
        searchEdit = findViewById(R.id.etSearch);
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            // Other IME actions return false so the EditText keeps its default handling; returning
            // true marks the search action as consumed.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            search();
            return true;
        });
        setOnClickListener(R.id.tvSearch, R.id.tvCancel);
    }

    @Override
    protected void initData() {
        searchEdit.setText(getString("keyss"));
        searchEdit.setHint(getString("defHint"));
        // Puts the cursor after the prefilled text so typing continues it; this must follow
        // setText, because the length is read from the new text.
        searchEdit.setSelection(searchEdit.length());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvSearch) {
            search();
        } else if (view.getId() == R.id.tvCancel) {
            finish();
        }
    }

    private void search() {
        String keyword = searchEdit.getText().toString().trim();
        if (keyword.isEmpty()) {
            keyword = getString("defHint");
        }
        hideKeyboard(searchEdit);
        // The keyword is encoded twice, once as a value inside the inner path's query and then as
        // part of the whole inner path used as the url parameter. Example: "a&b" becomes
        // keyword=a%26b, and the outer pass turns that into a%2526b, so its & cannot split the
        // outer query.
        Router.start(this, "InterLgt://open/htmlcontainer?url="
                + EncodeUtils.urlEncode("car/search?nav=1&keyword=" + EncodeUtils.urlEncode(keyword)));
    }
}
