/*
 * Builds the home screen in onCreate, which starts three separate loads and links the fixed
 * entries to their screens. The loads are the categories from the shop, the customer's data when
 * only a token is stored, and the news block from the CMS. Each load fills its own part of the
 * layout when its answer arrives. Category rows are added inside runOnUiThread, while
 * onContentLoaded adds its rows directly. onResume rereads the stored cart each time the screen
 * comes back, so the badge follows changes made on other screens.
 */
package com.soltelio.impressionidugoni.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nex3z.notificationbadge.NotificationBadge;
import com.soltelio.impressionidugoni.Activities.Activities_Orders.Act_orders;
import com.soltelio.impressionidugoni.Activities.Activities_Purchase.Act_addresses;
import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.CC.CartUtils;
import com.soltelio.impressionidugoni.CC.NewsMapper;
import com.soltelio.impressionidugoni.Data.Cart;
import com.soltelio.impressionidugoni.Data.News;
import com.soltelio.impressionidugoni.R;

import cms.client.core.lib.content.ContentApi;
import cms.client.core.lib.content.listener.ContentListener;
import cms.client.core.lib.content.model.item.ContentItem;
import cms.client.core.lib.content.model.result.ContentResult;
import lib.core.app.network.listeners.AuthListener;
import shop.client.core.api.AuthRepository;

/**
 * Home screen, opened by the splash, login and registration: the entries to the app's screens
 * and the CMS news list.
 */
public class Act_home extends AppCompatActivity implements ContentListener {

    /**
     * The CMS block that holds the news.
     */
    private static final long NEWS_BLOCK = 436;

    /**
     * Kept as a field because onContentLoaded fills it after onCreate has returned.
     */
    private LinearLayout newsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        newsLayout = findViewById(R.id.home_layout_news);

        // Entries of the other screens, each below its line: categories
        LinearLayout categoriesLayout = findViewById(R.id.home_layout_categories);
        // The answer is moved to the UI thread before any view is touched; on error only a warning
        // is logged and the category list stays empty.
        AuthRepository.loadCategories(getApplicationContext(), new AuthRepository.CategoriesCallback() {
            // A row per category: one with subcategories opens their list, else its product grid.
            @Override
            public void onCategoriesLoaded(java.util.ArrayList<com.soltelio.impressionidugoni.Data.Category> categories) {
                runOnUiThread(() -> categories.forEach(category -> {
                    TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, categoriesLayout, false);
                    row.setText(category.getName());
                    Class<?> screen = category.getSubcategories().isEmpty()
                            ? com.soltelio.impressionidugoni.Activities.Activities_Products.Act_products.class
                            : com.soltelio.impressionidugoni.Activities.Activities_Products.Act_subcategory.class;
                    // The category itself is passed as the "category" extra, so its class has to
                    // be Serializable or Parcelable for putExtra to accept it.
                    row.setOnClickListener(v -> startActivity(new Intent(Act_home.this, screen).putExtra("category", category)));
                    categoriesLayout.addView(row);
                }));
            }

            @Override
            public void onError(String error) {
                Log.w("Act_home", "categories not loaded: " + error);
            }
        });
        // cart with its badge, addresses
        findViewById(R.id.home_txt_cart).setOnClickListener(v -> CartUtils.openCart(this));
        findViewById(R.id.home_txt_addresses).setOnClickListener(v ->
                startActivity(new Intent(this, Act_addresses.class).putExtra("fromProfile", true)));
        // orders
        findViewById(R.id.home_txt_orders).setOnClickListener(v ->
                startActivity(new Intent(this, Act_orders.class)));

        findViewById(R.id.home_txt_settings).setOnClickListener(v ->
                startActivity(new Intent(this, Act_settings.class)));

        // After a registration only the token is stored: the customer's data is fetched here.
        if (AppUtils.isLoggedIn(this) && AppUtils.getCart(this) == null) {
            // The condition lets this run only while no customer data is stored. A null answer
            // stores nothing and an error only logs, so getCart stays null and the next onCreate
            // asks again.
            AuthRepository.fetchUserData(getApplicationContext(), getApplication(), new AuthListener() {
                @Override
                public void onLoginSuccess(Cart userData) {
                    if (userData != null) AppUtils.saveCart(getApplicationContext(), userData);
                }

                @Override
                public void onLoginError(String errorMessage) {
                    Log.w("Act_home", "customer data not loaded: " + errorMessage);
                }
            });
        }

        // This activity is the ContentListener, so the answer comes back through onContentLoaded
        // or onRequestFailed.
        ContentApi.Companion.loadContentList(getApplicationContext(), NEWS_BLOCK, null, true, true, this);
    }

    /**
     * One row per news, with its title; a tap opens it.
     */
    @Override
    public void onContentLoaded(ContentResult result) {
        // Rows are appended and never replaced, so each call adds to what earlier calls left. Each
        // row's listener keeps its own News and sends it to Act_news in the "news" extra.
        for (ContentItem item : result.getItems()) {
            News news = NewsMapper.fromContent(item);
            TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, newsLayout, false);
            row.setText(news.getTitle());
            row.setOnClickListener(v -> startActivity(new Intent(this, Act_news.class).putExtra("news", news)));
            newsLayout.addView(row);
        }
    }

    /**
     * Without the CMS the news list stays empty.
     */
    @Override
    public void onRequestFailed(String code) {
        Log.w("Act_home", "news not loaded: " + code);
    }

    /**
     * The cart badge counts the pieces in the cart, which other screens change.
     */
    @Override
    protected void onResume() {
        // The count is reread from the stored cart on every return to the front. For example,
        // lines with quantities 1 and 3 show 4 on the badge.
        super.onResume();
        ((NotificationBadge) findViewById(R.id.home_badge_cart)).setNumber(CartUtils.getCartCount(getApplication()), false);
    }
}
