/*
 * Shows the shortcut categories fetched from a server in a two-column grid and opens one when it
 * is tapped. onCreate sets up an empty adapter over categories and calls loadCategories. That
 * GET's CategoryResponseHandler opens and closes the loading dialog in onStart and onFinish, and
 * on status 1 it adds the parsed categories and re-sets them on the adapter. A tap goes through
 * processDirectAd to openCategoryDetails, which serializes the chosen CategoryData to JSON for
 * CategoryDetailsActivity and starts it with request code 211; onActivityResult catches that
 * return. The back key follows the same exitConfirmed and preference checks as the details screen.
 */
package com.belrano.computerkeybord;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import belrano.computer_keybord_shortcut.R;
import belrano.computer_keybord_shortcut.adapter.CategoryAdapter;
import belrano.computer_keybord_shortcut.adcontrol.AppUtils;
import belrano.computer_keybord_shortcut.adcontrol.Logger;
import belrano.computer_keybord_shortcut.ads.ApiRequests;
import belrano.computer_keybord_shortcut.drawable.LoaderDrawable;
import belrano.computer_keybord_shortcut.progress.ProgressLoaderDrawable;

import com.android.objects.CategoryData;
import com.android.objects.CategoryListData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DashboardActivity extends LocalBaseActivity {

    /**
     * Backing list shared with categoryAdapter; cleared in onCreate and onDestroy, and only
     * onSuccess adds to it.
     */
    public ArrayList<CategoryData> categories = new ArrayList<>();
    boolean exitConfirmed = false;
    public RecyclerView recyclerView;
    public CategoryAdapter categoryAdapter;
    private Dialog progressDialog;
    /**
     * Kept so a new load can cancel requests still tied to this activity before the client is
     * replaced, and so onDestroy can cancel them.
     */
    private AsyncHttpClient httpClient;
    /**
     * The shared instance from ImageLoader.getInstance, configured in MyApplication.onCreate
     * before any activity starts; stays null if getInstance throws.
     */
    private ImageLoader imageLoader;
    private final String simpleName = this.getClass().getSimpleName();

    /**
     * Loads the category list from the server.
     */
    private void loadCategories() {
        // Without a network, only the connection alert is shown and the grid stays empty; no retry
        // is scheduled here.
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                Logger.logInfo(simpleName, "CategoryResponseHandler url:" + ApiRequests.getApiUrl());
                if (httpClient != null) {
                    httpClient.cancelRequests(getActivity(), true);
                }
                // A fresh client with fixNoHttpResponseException off and ports 80 and 443, passed
                // to AppUtils.configureClient before the GET starts.
                httpClient = new AsyncHttpClient(false, 80, 443);
                AppUtils.configureClient(getActivity(), httpClient);
                // The request is tied to this activity as its context, which is what
                // cancelRequests above matches on.
                httpClient.get(getActivity(), ApiRequests.getApiUrl(), new CategoryResponseHandler());
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            state.showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
        }
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Marks the exit and calls the super back handler directly, skipping this class's ad branch.
     */
    private void finishActivity() {
        exitConfirmed = true;
        super.onBackPressed();
    }

    /**
     * Method for navigating to next activity.
     *
     * @param position position of the selected category
     */
    private void openCategoryDetails(final int position) {

        Gson gsonParser = new Gson();
        // The whole CategoryData, detail list included, travels as a JSON string in the "data"
        // extra, which CategoryDetailsActivity parses back; position must be a valid index into
        // categories.
        String categoryJson = gsonParser.toJson(categories.get(position));
        Logger.logInfo(simpleName, "categoryDetails::" + categoryJson);

        // Start the Activity.
        final Intent intent = new Intent(
                getActivity(), CategoryDetailsActivity.class);
        intent.putExtra("data", categoryJson);
        // onActivityResult looks for 211 when the details screen returns.
        startActivityForResult(intent, 211);
    }

    private void openCategoryDetailsDelayed(final int position) {
        try {
            // The navigation is handed to processDirectAd with 1, unlike the 0 used for back and
            // share.
            processDirectAd(() -> openCategoryDetails(position), 1);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The dialog is built on the first show and then reused; later calls only show or cancel it.
     */
    private void showProgress(final boolean isToShow) {
        try {
            if (isToShow) {
                try {
                    if (progressDialog == null) {
                        progressDialog = new Dialog(getActivity());
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(R.layout.dialog_custom_progress);
                        // Not cancelable, so the user cannot dismiss it; only showProgress(false)
                        // from the response handler, or onDestroy, closes it.
                        progressDialog.setCancelable(false);

                        Window window = progressDialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(
                                    Color.TRANSPARENT));
                            TextView loadingText = window
                                    .findViewById(R.id.txt_message);
                            loadingText.setText(getString(R.string.loading));
                            // The label and the loader drawable share clr_progress_loader.
                            loadingText.setTextColor(getResources().getColor(R.color.clr_progress_loader));

                            ProgressBar progressBar = window.findViewById(R.id.custom_progress);
                            LoaderDrawable mLoaderDrawable = new ProgressLoaderDrawable();
                            mLoaderDrawable.setColor(getResources().getColor(R.color.clr_progress_loader));
                            progressBar.setIndeterminateDrawable(mLoaderDrawable);
                        }
                    }

                    // The isShowing check stops a repeated onStart from calling show on a dialog
                    // that is already visible.
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                try {
                    // A false call before the dialog was ever built does nothing.
                    if (progressDialog != null) {
                        progressDialog.cancel();
                        progressDialog.hide();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the return from the details screen is handled; checkProcessAd(false) runs unless
        // direct_add_progress is set.
        if (requestCode == 211) {

            if (!AppUtils.getBooleanPref(getActivity(), "direct_add_progress", false)) {
                checkProcessAd(false);
            }

        }
    }

    @Override
    public void onBackPressed() {

        // Same rule as the details screen: show_progress=true with direct_add_progress=false sends
        // finishActivity through processDirectAd; any other combination, or an exit already
        // confirmed, closes at once.
        if (!exitConfirmed) {
            if (AppUtils.getBooleanPref(getActivity(), "show_progress", false) && !AppUtils.getBooleanPref(getActivity(), "direct_add_progress", false)) {
                processDirectAd(this::finishActivity, 0);
                return;
            }
        }

        exitConfirmed = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // Set activity.
        setActivity(this);

        // Skipped when getSupportActionBar() returns null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_dashboard);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        initImageLoader();

        recyclerView = findViewById(R.id.list_category);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Create Adapter.
        categoryAdapter = new CategoryAdapter(imageLoader);
        recyclerView.setAdapter(categoryAdapter);

        // Set on category click listener.
        categoryAdapter.setOnCategoryClickListener(position -> openCategoryDetailsDelayed(position));

        // The adapter starts with the empty list; cells appear when the response handler adds to
        // this same list.
        categories.clear();
        categoryAdapter.setCategories(categories);

        // The load starts only after the adapter is attached, since onSuccess writes straight into
        // it.
        loadCategories();

        loadBannerAd();

        checkProcessAd(true);
    }

    @Override
    public void onDestroy() {
        try {
            if (httpClient != null) {
                httpClient.cancelRequests(getActivity(), true);
            }
            showProgress(false);
            categories.clear();
            categoryAdapter.clearCategories();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callbacks for the category GET; onStart and onFinish open and close the loading dialog
     * around the request.
     */
    private class CategoryResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody,
                              final Throwable error) {
            try {
                // onFinish hides the dialog as well, so it still closes if this block throws.
                Logger.logInfo(simpleName, "error:" + error.getMessage());
                showProgress(false);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            showProgress(false);
        }

        @Override
        public void onStart() {
            super.onStart();
            showProgress(true);
        }

        @Override
        public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {

            try {
                // The body is decoded with the charset named by the lbl_utf8 resource; an empty
                // body is ignored.
                String responseString = new String(responseBody,
                        getString(R.string.lbl_utf8));
                if (responseString.length() > 0) {
                    Logger.logInfo(simpleName, "CategoryResponseHandler response:" + responseString);
                    // The anonymous subclass supplies the full CategoryListData type that fromJson
                    // parses into.
                    Type listType = new TypeToken<CategoryListData>() {
                    }.getType();
                    Gson gsonParser = new Gson();
                    CategoryListData responseObject = gsonParser.fromJson(responseString, listType);
                    // Status 0 means the server sent only a message, shown if non-empty. Status 1
                    // with a non-empty list appends the categories and re-sets the adapter; e.g.
                    // five categories add five cells. Any other case, such as status 1 with an
                    // empty list, shows msg if there is one.
                    if (responseObject != null && responseObject.statuscode == 0) {
                        if (responseObject.msg != null && responseObject.msg.length() > 0) {
                            state.showMessage(getActivity(), responseObject.msg);
                        }
                    } else {
                        if (responseObject != null && responseObject.statuscode == 1 && responseObject.categoryDataArrayList != null && !responseObject.categoryDataArrayList.isEmpty()) {
                            categories.addAll(responseObject.categoryDataArrayList);
                            categoryAdapter.setCategories(categories);
                        } else {
                            if (responseObject != null && responseObject.msg != null && responseObject.msg.length() > 0) {
                                state.showMessage(getActivity(), responseObject.msg);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
