/*
 * Shows one shortcut category passed in as JSON and lets the user share any of its entries.
 * onCreate reads the "data" extra into category, copies its detail list into details and gives
 * that list to the adapter. A row tap comes back through onDetailAction, which writes the row's
 * shortcut and description into detailsText and passes that text to shareText. shareText checks
 * the network, appends the short link and hands copyAndShare to processDirectAd; copyAndShare puts
 * the text on the clipboard and fires a send intent. exitConfirmed is shared by onBackPressed and
 * finishActivity, so the ad branch on back is entered at most once before the screen closes.
 */
package com.belrano.computerkeybord;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import belrano.computer_keybord_shortcut.R;
import belrano.computer_keybord_shortcut.adapter.CategoryDetailsAdapter;
import belrano.computer_keybord_shortcut.adcontrol.AppUtils;
import belrano.computer_keybord_shortcut.adcontrol.Constants;
import belrano.computer_keybord_shortcut.adcontrol.Logger;
import belrano.computer_keybord_shortcut.adcontrol.ShareHelper;

import com.android.objects.CategoryData;
import com.android.objects.CategoryDetails;
import com.google.gson.Gson;

import java.util.ArrayList;

public class CategoryDetailsActivity extends LocalBaseActivity {

    /**
     * Set once the screen is really leaving; while it is false, onBackPressed may route through
     * processDirectAd first.
     */
    boolean exitConfirmed = false;
    public CategoryData category;
    /**
     * Rows shown by detailsAdapter, filled from category in onCreate and indexed by the adapter
     * position in onDetailAction.
     */
    public ArrayList<CategoryDetails> details = new ArrayList<>();
    public RecyclerView recyclerView;
    public CategoryDetailsAdapter detailsAdapter;
    /**
     * Also used as a scratch buffer: onDetailAction builds the text to share in this view and then
     * reads it back.
     */
    private TextView detailsText;
    private final String simpleName = this.getClass().getSimpleName();

    /**
     * Parses the "data" extra, the JSON that DashboardActivity builds from a CategoryData, back
     * into category. A missing intent, missing extras, missing key or a parse that yields null all
     * leave category null, and then the back path runs.
     */
    private void readIntentData() {

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                Intent intent = getIntent();
                if (intent.hasExtra("data")) {

                    String categoryJson = intent.getStringExtra("data");
                    Logger.logInfo(simpleName, "storyDetails::" + categoryJson);
                    Gson gsonParser = new Gson();
                    category = gsonParser.fromJson(categoryJson, CategoryData.class);
                }
            }
        }

        // onBackPressed does not stop onCreate from carrying on, which is why onCreate checks
        // category for null again before each use.
        if (category == null) {
            onBackPressed();
        }
    }

    /**
     * Passed to processDirectAd from onBackPressed; it sets exitConfirmed first and calls the
     * super method directly, so the override's ad branch is not entered again.
     */
    private void finishActivity() {
        exitConfirmed = true;
        super.onBackPressed();
    }

    /**
     * Builds the text of the selected shortcut and shares it when a share button was tapped.
     *
     * @param position position of the tapped row
     * @param view     the tapped view
     */
    private void onDetailAction(final int position, final View view) {
        try {

            // details.get throws for a position outside the list; the catch below logs it and
            // nothing is shared.
            CategoryDetails categoryDetails = details.get(position);
            if (categoryDetails != null) {
                // Html.fromHtml turns markup in shortcut into styled text; the
                // FROM_HTML_MODE_LEGACY overload exists only from API 24 (N), so older devices use
                // the one-argument form. If shortcut is null or empty, the view is cleared, so no
                // text of an earlier row is shared.
                if (categoryDetails.shortcut != null && categoryDetails.shortcut.length() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        detailsText.setText(Html.fromHtml(categoryDetails.shortcut, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        detailsText.setText(Html.fromHtml(categoryDetails.shortcut));
                    }
                } else {
                    detailsText.setText("");
                }
            }

            // The description is appended on a new line, and %s calls toString on the Spanned, so
            // styling from the markup is dropped. Example: shortcut "Ctrl+C" and dec "Copy" give
            // "Ctrl+C\nCopy".
            if (categoryDetails != null) {
                if (categoryDetails.dec != null && categoryDetails.dec.length() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        detailsText.setText(String.format("%s\n%s", detailsText.getText().toString(), Html.fromHtml(categoryDetails.dec, Html.FROM_HTML_MODE_LEGACY)));
                    } else {
                        detailsText.setText(String.format("%s\n%s", detailsText.getText().toString(), Html.fromHtml(categoryDetails.dec)));
                    }
                }
            }

            // Only the two share icons trigger a send. The first limits it to one app's package;
            // the second passes an empty name, so copyAndShare lets the system pick the target. A
            // tap on any other view only updates detailsText.
            if (view.getId() == R.id.img_ideas_whatsapp) {
                shareText(detailsText.getText().toString(), "com.whatsapp");
            } else if (view.getId() == R.id.img_ideas_share) {
                shareText(detailsText.getText().toString(), "");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Copies shareText to the clipboard first, so the text is there even if no app takes the send
     * intent. A null or empty packageName sends an unrestricted ACTION_SEND; otherwise setPackage
     * limits it to that app. If the start call throws, no_app_found is shown. The two branches
     * differ only in that setPackage call.
     */
    private void copyAndShare(String shareText, String packageName) {

        try {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.message), shareText);
            clipboardManager.setPrimaryClip(clip);
            state.showMessage(getActivity(), getString(R.string.msg_caption_copied));
        } catch (Exception e) {
            Logger.logException(e);
        }

        if (packageName == null || packageName.length() == 0) {

            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                startActivityForResult(shareIntent, Constants.requestCode);

            } catch (Exception e) {
                e.printStackTrace();
                state.showMessage(getActivity(), getString(R.string.no_app_found));
            }

        } else {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                shareIntent.setPackage(packageName);

                startActivityForResult(shareIntent, Constants.requestCode);

            } catch (Exception e) {
                e.printStackTrace();
                state.showMessage(getActivity(), getString(R.string.no_app_found));
            }
        }

    }

    /**
     * With no network, an alert is shown and nothing is copied or sent. Otherwise a "\n From : "
     * line with ShareHelper's short URL is appended, e.g. "Ctrl+C\nCopy\n From : <url>", and
     * copyAndShare is handed to processDirectAd with 0.
     */
    public void shareText(String shareText, String packageName) {
        try {


            if (!AppUtils.isNetworkAvailable(getActivity())) {
                state.showAlertDialog(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available), false);
                return;
            }

            final String content = shareText + "\n From : " + ShareHelper.getShortUrl(getActivity());

            processDirectAd(() -> copyAndShare(content, packageName), 0);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onBackPressed() {

        // The ad branch runs only when show_progress is true, direct_add_progress is false and the
        // exit is not yet confirmed. Example: show_progress=true and direct_add_progress=false
        // passes finishActivity to processDirectAd and returns; any other combination closes at
        // once.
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
        setContentView(R.layout.activity_story_details);

        // Set activity.
        setActivity(this);

        // Must run before the title and list setup below, which both read category.
        readIntentData();

        // These calls are skipped when getSupportActionBar() returns null; the category name is used when present,
        // else title_dashboard.
        if (getSupportActionBar() != null) {
            if (category != null && category.category_name != null) {
                getSupportActionBar().setTitle(category.category_name);
            } else {
                getSupportActionBar().setTitle(R.string.title_dashboard);
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        detailsText = findViewById(R.id.txt_category_details);
        recyclerView = findViewById(R.id.list_category_details);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        detailsAdapter = new CategoryDetailsAdapter();
        recyclerView.setAdapter(detailsAdapter);

        // Hands the row position and the tapped view to onDetailAction.
        detailsAdapter.setOnDetailsClickListener((position, view) -> onDetailAction(position, view));

        // Cleared before filling so the adapter gets exactly category's rows; a null category or
        // detail list leaves it empty.
        details.clear();
        if (category != null && category.categoryDetailsArrayList != null) {
            details.addAll(category.categoryDetailsArrayList);
        }
        detailsAdapter.setDetails(details);


        // loadBannerAd and checkProcessAd are inherited and run only after the list is in place.
        loadBannerAd();

        checkProcessAd(true);
    }

    @Override
    public void onDestroy() {
        try {
            // Empties the list and detaches the adapter; any exception is printed and
            // super.onDestroy is still called.
            details.clear();
            detailsAdapter.clearDetails();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The toolbar home button takes the same path as the back key, ad branch included.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
