/*
 * Walks the catalogue screens: subcategory lists, the paged product grid, the home category rows
 * and the single-product screen with its variant options. A single TestServer, declared as a class
 * rule, serves all test methods. The next helper polls through TestServer.await until an activity
 * has started something, then checks the target class, so clicks that wait on server answers can
 * be followed screen by screen. Intents captured from one screen are passed to buildActivity for
 * the next, carrying the Category or Product extras the assertions read back.
 */
package com.soltelio.impressionidugoni.Activities.Activities_Products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.nex3z.notificationbadge.NotificationBadge;
import com.soltelio.impressionidugoni.Activities.Act_home;
import com.soltelio.impressionidugoni.Activities.Activities_Auth.Act_login;
import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.CC.UiUtils;
import com.soltelio.impressionidugoni.CC.WishlistHelper;
import com.soltelio.impressionidugoni.Data.Category;
import com.soltelio.impressionidugoni.Data.Shop.Product;
import com.soltelio.impressionidugoni.R;
import com.soltelio.impressionidugoni.TestServer;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mumble.mburger.mbmessages.b_2.u;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @ClassRule
    public static final TestServer shop = new TestServer();

    /** The next activity the given one starts, waiting for answers from the server. */
    private static Intent next(Activity activity, Class<?> expected) {
        // A one-element array lets the lambda keep the intent it polled, since a captured local
        // must be effectively final. getNextStartedActivity removes the intent from the queue, so
        // one start is never returned twice.
        Intent[] started = new Intent[1];
        TestServer.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void subcategoriesAndLinksOpenGridsThatPageToTheEnd() throws Exception {
        // org.json's parser accepts the unquoted keys and single quotes. The category has exactly
        // one subcategory, so row 0 of the list is Paesaggi.
        Category prints = new Category(new JSONObject("{resourceId:'gid://shopify/Collection/1',title:'Stampe',"
                + "items:[{resourceId:'gid://shopify/Collection/11',title:'Paesaggi'}]}"));
        Act_subcategory subcategories = Robolectric.buildActivity(Act_subcategory.class,
                new Intent().putExtra("category", prints)).setup().get();
        RecyclerView rows = subcategories.findViewById(R.id.subcategory_rview);
        TestServer.await(() -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent landscapes = next(subcategories, Act_products.class);
        assertEquals("Paesaggi", ((Category) landscapes.getSerializableExtra("category")).getName());
        // a short first page is the only one: nothing more is asked for
        Act_products few = Robolectric.buildActivity(Act_products.class, landscapes).setup().get();
        RecyclerView fewCells = few.findViewById(R.id.products_rview);
        // Waiting for position 1 means the header at position 0 and at least one product card have
        // been bound.
        TestServer.await(() -> fewCells.findViewHolderForAdapterPosition(1) != null);
        // GONE here shows that no second-page request is in flight after the short first page.
        assertEquals(View.GONE, few.findViewById(R.id.pbar_loading_more).getVisibility());

        u.deliver("Collection_3");
        // After the u.deliver call, the subcategory screen is expected to have started a product
        // grid for Cartoleria with no click on its list.
        Intent cartoleria = next(subcategories, Act_products.class);
        assertEquals("Cartoleria", ((Category) cartoleria.getSerializableExtra("category")).getName());

        Act_products grid = Robolectric.buildActivity(Act_products.class, cartoleria).setup().get();
        RecyclerView cells = grid.findViewById(R.id.products_rview);
        View loadingMore = grid.findViewById(R.id.pbar_loading_more);
        // a header and the first page of 20
        TestServer.await(() -> cells.findViewHolderForAdapterPosition(1) != null);
        // With the header in front, adapter position 1 is the first product card, Cartolina 1, not
        // position 0.
        assertEquals(21, cells.getAdapter().getItemCount());
        View first = cells.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Cartolina 1", ((TextView) first.findViewById(R.id.item_product_txt_name)).getText().toString());
        // The expected price goes through UiUtils.formatPrice, so the assertion follows the app's
        // own currency format rather than a fixed string.
        assertEquals(UiUtils.formatPrice(2.5), ((TextView) first.findViewById(R.id.item_product_txt_price)).getText().toString());

        // a next page that fails shows the error, and a later scroll asks for it again
        String storefront = System.getProperty("storefront.url");
        // The property now points at port 1 on the local host, where the next-page request fails
        // and an AlertDialog appears. The saved value is put back only after that dialog is
        // dismissed, so the retry reaches the test server.
        System.setProperty("storefront.url", "http://127.0.0.1:1/api/graphql");
        cells.scrollToPosition(20);
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        System.setProperty("storefront.url", storefront);
        // Moving back to position 1 first makes the following scrollToPosition(20) a real scroll
        // to the end again instead of a request for the position already shown.
        cells.scrollToPosition(1);
        TestServer.await(() -> cells.findViewHolderForAdapterPosition(1) != null);
        cells.scrollToPosition(20);
        // 24 items: the header, 20 products and a second page of only 3. Because 3 is fewer than a
        // page of 20, that page is the last.
        TestServer.await(() -> cells.getAdapter().getItemCount() == 24);
        assertEquals(View.GONE, loadingMore.getVisibility());
        // the short last page ends the paging: scrolling to the end asks for nothing more
        cells.scrollToPosition(23);
        TestServer.await(() -> cells.findViewHolderForAdapterPosition(23) != null);
        assertEquals(View.GONE, loadingMore.getVisibility());

        cells.scrollToPosition(1);
        TestServer.await(() -> cells.findViewHolderForAdapterPosition(1) != null);
        cells.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent product = next(grid, Act_product.class);
        // Position 1 opens product id 201, and the grid's category travels in the same intent as a
        // second extra.
        assertEquals(201, ((Product) product.getSerializableExtra("product")).getId());
        assertEquals("Cartoleria", ((Category) product.getSerializableExtra("category")).getName());

        u.deliver("Product_105");
        assertEquals("Poster Brescia", ((Product) next(grid, Act_product.class).getSerializableExtra("product")).getName());
    }

    @Test
    public void homeCategoriesOpenSubcategoriesOrTheGrid() {
        Act_home home = Robolectric.buildActivity(Act_home.class).setup().get();
        LinearLayout rows = home.findViewById(R.id.home_layout_categories);
        // The home category rows are added after loading, so the test polls until all five
        // TextViews are present.
        TestServer.await(() -> rows.getChildCount() == 5);
        assertEquals("Stampe", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(0).performClick();
        // Row 0, Stampe, carries two subcategories and opens the subcategory list. Row 2,
        // Cartoleria, opens the product grid directly, so the target screen depends on the
        // category clicked.
        assertEquals(2, ((Category) next(home, Act_subcategory.class).getSerializableExtra("category")).getSubcategories().size());
        rows.getChildAt(2).performClick();
        assertEquals("Cartoleria", ((Category) next(home, Act_products.class).getSerializableExtra("category")).getName());
    }

    /** Taps value k of option group g. */
    private static void pick(ViewGroup filters, int g, int k) {
        ((ViewGroup) filters.getChildAt(g).findViewById(R.id.filter_layout_container)).getChildAt(k).performClick();
    }

    @Test
    public void optionsChooseTheVariantWhichIsBoughtAfterLoginAndTheWishlistToggles() {
        // The screen gets only a long product id and loads the product itself. product_layout
        // turning VISIBLE is what the test takes as loading finished.
        Act_product screen = Robolectric.buildActivity(Act_product.class,
                new Intent().putExtra("product_id", 102L)).setup().get();
        TestServer.await(() -> screen.findViewById(R.id.product_layout).getVisibility() == View.VISIBLE);
        assertEquals("Maglietta Logo", text(screen, R.id.product_txt_name));
        assertEquals("Cotone biologico, stampa serigrafica.", text(screen, R.id.product_txt_description));
        ViewGroup filters = screen.findViewById(R.id.product_layout_filters);
        View buy = screen.findViewById(R.id.product_layout_buy);
        // One child per option group. pick reaches value k inside group g's
        // filter_layout_container by those two indexes.
        assertEquals(3, filters.getChildCount());

        pick(filters, 0, 0);
        pick(filters, 1, 1);
        pick(filters, 2, 1);
        // With values 0, 1 and 1 picked in the three groups, the chosen variant sells at 26
        // against 32. Both the buy label and the "invece di" label show, and the buy area is
        // clickable.
        assertEquals("Acquista a " + UiUtils.formatPrice(26), text(screen, R.id.product_txt_buy_for));
        assertEquals("invece di " + UiUtils.formatPrice(32), text(screen, R.id.product_txt_buy_instead));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.product_txt_buy_instead).getVisibility());
        assertTrue(buy.isClickable());

        buy.performClick();
        // A buy tap while logged out only opens the login screen. The token and logged-in flag are
        // then set directly through AppUtils. A second tap adds the variant to the cart, and the
        // badge shows 1.
        next(screen, Act_login.class);
        AppUtils.saveToken(screen, "token");
        AppUtils.setLoggedIn(screen);
        buy.performClick();
        assertEquals("1", ((NotificationBadge) screen.findViewById(R.id.product_cart_badge)).getTextView().getText().toString());

        pick(filters, 0, 1);
        // Switching group 0 to value 1 lands on a sold-out combination: the sold-out label shows
        // and the buy area stops accepting clicks.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.product_txt_sold_out).getVisibility());
        assertFalse(buy.isClickable());

        // A separate WishlistHelper on the same activity reads the state each heart tap changes:
        // the first tap adds product 102, the second removes it.
        WishlistHelper wishlist = new WishlistHelper(screen);
        View heart = screen.findViewById(R.id.product_img_wishlist);
        heart.performClick();
        assertTrue(wishlist.isInWishlist(102));
        heart.performClick();
        assertFalse(wishlist.isInWishlist(102));
    }
}
