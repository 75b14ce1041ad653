/*
 * Exercises the cart, checkout and address screens end to end, with a fresh TestServer per test.
 * fillCart loads product 102 through AuthRepository, reads it back with TestServer.next and adds
 * variants with CartUtils, so tests start from a known three-unit cart. Screens are chained by
 * passing the intent one activity started into buildActivity for the next. Results from the
 * address picker and the checkout page are fed back with receiveResult. Checkout is completed by
 * fetching the checkout page, following its pay link and reporting the final URL to the WebView's
 * client.
 */
package com.soltelio.impressionidugoni.Activities.Activities_Purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.nex3z.notificationbadge.NotificationBadge;
import com.soltelio.impressionidugoni.Activities.Act_congratulations;
import com.soltelio.impressionidugoni.Activities.Act_home;
import com.soltelio.impressionidugoni.CC.AppUtils;
import com.soltelio.impressionidugoni.CC.CartUtils;
import com.soltelio.impressionidugoni.CC.UiUtils;
import com.soltelio.impressionidugoni.Data.Address;
import com.soltelio.impressionidugoni.Data.Order;
import com.soltelio.impressionidugoni.Data.Shop.Product;
import com.soltelio.impressionidugoni.R;
import com.soltelio.impressionidugoni.TestServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shop.client.core.api.AuthRepository;
import shop.client.core.api.callbacks.OrdersCallback;
import shop.client.data.api.callback.ProductCallback;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final TestServer shop = new TestServer();

    /** The T-shirt: two units of its first variant (22.00), one of its second (26.00). */
    private void fillCart() {
        AuthRepository.loadProduct(app, app, 102, new ProductCallback() {
            public void onProductLoaded(Product product) { TestServer.answer(product); }
            public void onProductError(String error) { TestServer.answer(error); }
        }, null);
        // The callback passes either the product or the error text to TestServer.answer. An error
        // would therefore fail here as a ClassCastException on this cast.
        Product shirt = (Product) TestServer.next();
        CartUtils.addToCart(app, app, shirt, shirt.getVariants().get(0));
        CartUtils.addToCart(app, app, shirt, shirt.getVariants().get(1));
        // Adding variant 0 again joins its existing line. The cart has two lines and three units:
        // 2 × 22.00 + 26.00 = 70.00.
        CartUtils.addToCart(app, app, shirt, shirt.getVariants().get(0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        TestServer.await(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void cartTotalsFollowItsLines() {
        fillCart();
        Act_home home = Robolectric.buildActivity(Act_home.class).setup().get();
        // The badge counts units, not lines: 3.
        assertEquals("3", ((NotificationBadge) home.findViewById(R.id.home_badge_cart)).getTextView().getText().toString());
        home.findViewById(R.id.home_txt_cart).performClick();
        // The intent home started for the cart entry is used to build the cart screen itself.
        Act_cart cart = Robolectric.buildActivity(Act_cart.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Subtotale (3 articoli)", text(cart, R.id.cart_txt_price_txt));
        assertEquals(UiUtils.formatPrice(70), text(cart, R.id.cart_txt_price));

        // Minus on row 0 takes the 22.00 line from 2 units to 1, and remove on row 1 drops the
        // 26.00 line. That leaves 1 unit at 22.00 and the singular "articolo" label.
        row(cart, R.id.cart_rview_products, 0).findViewById(R.id.item_cart_txt_minus).performClick();
        row(cart, R.id.cart_rview_products, 1).findViewById(R.id.item_cart_txt_remove).performClick();
        assertEquals("Subtotale (1 articolo)", text(cart, R.id.cart_txt_price_txt));
        assertEquals(UiUtils.formatPrice(22), text(cart, R.id.cart_txt_price));
        assertEquals(1, CartUtils.getCartCount(app));

        // Removing the last line empties the cart, and the cart screen finishes itself.
        row(cart, R.id.cart_rview_products, 0).findViewById(R.id.item_cart_txt_remove).performClick();
        assertTrue(cart.isFinishing());
        assertEquals(0, CartUtils.getCartCount(app));
    }

    @Test
    public void chosenAddressIsCheckedOutIntoTheCustomersOrder() throws Exception {
        TestServer.signIn("mario.rossi@example.com", "Password123");
        fillCart();
        Act_cart cart = Robolectric.buildActivity(Act_cart.class).setup().get();
        // On entry the cart shows the customer's Milano address. Row 1 in the picker below is the
        // Brescia one.
        assertTrue(text(cart, R.id.cart_txt_address_txt).contains("Milano"));

        cart.findViewById(R.id.cart_layout_address).performClick();
        Intent pick = shadowOf(cart).getNextStartedActivity();
        Act_addresses addresses = Robolectric.buildActivity(Act_addresses.class, pick).setup().get();
        row(addresses, R.id.purchase_addresses_rview, 1).performClick();
        addresses.findViewById(R.id.purchase_addresses_txt_continue).performClick();
        // The picker's result intent is passed back to the cart by hand, against the same request
        // intent the cart started, which is how the cart learns the chosen address.
        shadowOf(cart).receiveResult(pick, Activity.RESULT_OK, shadowOf(addresses).getResultIntent());
        assertTrue(text(cart, R.id.cart_txt_address_txt).contains("Brescia"));

        cart.findViewById(R.id.cart_txt_continue).performClick();
        // Checkout starts only after a server answer, so the test peeks until a started intent
        // exists and only then takes it off the queue.
        TestServer.await(() -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent open = shadowOf(cart).getNextStartedActivity();
        Act_webview_checkout checkout = Robolectric.buildActivity(Act_webview_checkout.class, open).setup().get();
        WebView page = checkout.findViewById(R.id.webview_checkout_webview);
        assertEquals(open.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());

        // The device's part: the page's pay link, followed to the thank-you page
        String html = new Scanner(new URL(open.getStringExtra("url")).openStream(), "UTF-8").useDelimiter("\\A").next();
        // html is the whole page, read as one token because \A matches only at the start of input.
        // 70,00 is the cart total as the page prints it.
        assertTrue(html.contains("70,00"));
        // The first href in the page is taken as the pay link. Opening and closing the
        // connection's stream performs the request, and getURL afterwards gives the address
        // reached after any redirects.
        Matcher pay = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(pay.find());
        URLConnection paid = new URL(pay.group(1)).openConnection();
        paid.getInputStream().close();
        // Calling onPageFinished on the screen's own WebViewClient with that final URL makes the
        // checkout screen finish with RESULT_OK.
        shadowOf(page).getWebViewClient().onPageFinished(page, paid.getURL().toString());
        assertTrue(checkout.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());

        // Handing RESULT_OK back to the cart empties it and starts the congratulations screen.
        shadowOf(cart).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals(0, CartUtils.getCartCount(app));
        Act_congratulations thanks = Robolectric.buildActivity(Act_congratulations.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        thanks.findViewById(R.id.congratulations_txt_home).performClick();
        assertEquals(Act_home.class.getName(), shadowOf(thanks).getNextStartedActivity().getComponent().getClassName());
        AuthRepository.loadOrders(app, app, new OrdersCallback() {
            public void onOrdersLoaded(ArrayList<Order> orders) { TestServer.answer(orders); }
            public void onOrdersError(String error) { TestServer.answer(error); }
        });
        ArrayList<?> orders = (ArrayList<?>) TestServer.next();
        // The customer now has 3 orders, and the first holds this checkout's 70.00 total, so the
        // new order comes back first.
        assertEquals(3, orders.size());
        assertEquals(70.0, ((Order) orders.get(0)).getTotal(), 0.001);
    }

    @Test
    public void addressIsSavedOnlyWhenComplete() {
        TestServer.signIn("mario.rossi@example.com", "Password123");
        Act_add_address add = Robolectric.buildActivity(Act_add_address.class).setup().get();
        int[] fields = {R.id.add_address_edt_name, R.id.add_address_edt_surname, R.id.add_address_edt_address_1,
                R.id.add_address_edt_city, R.id.add_address_edt_zip, R.id.add_address_edt_phone};
        // Every text field gets the same value but no province is chosen. Save must then do
        // nothing: no dialog and no finish.
        for (int id : fields) ((TextView) add.findViewById(id)).setText("Via Roma 1");
        add.findViewById(R.id.add_address_txt_save).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(add.isFinishing());

        // Tapping the province row adds a list of provinces. The loop clicks the item labelled
        // Brescia, and that click removes the list again, as the null lookup below confirms.
        add.findViewById(R.id.add_address_layout_province).performClick();
        ViewGroup provinces = add.findViewById(R.id.layout_provinces);
        for (int i = 0; i < provinces.getChildCount(); i++) {
            View item = provinces.getChildAt(i);
            if (((TextView) item.findViewById(R.id.item_province_txt)).getText().equals("Brescia")) item.performClick();
        }
        assertEquals("Brescia", text(add, R.id.add_address_txt_province));
        assertNull(add.findViewById(R.id.layout_provinces));

        add.findViewById(R.id.add_address_txt_save).performClick();
        // Saving waits on the server, so the test polls until the screen finishes. Its result
        // intent carries the new Address with province id BS.
        TestServer.await(add::isFinishing);
        Address saved = (Address) shadowOf(add).getResultIntent().getSerializableExtra("address");
        assertEquals("BS", saved.getProvinceId());
        // Both the locally stored customer and a fresh sign-in show three addresses, so the new
        // address was kept locally and on the server.
        assertEquals(3, AppUtils.getCart(app).getAddresses().size());
        assertEquals(3, TestServer.signIn("mario.rossi@example.com", "Password123").getAddresses().size());
    }

    @Test
    public void profileTapEditsAnAddressAndSwipeDeletesIt() throws Exception {
        TestServer.signIn("mario.rossi@example.com", "Password123");
        Act_home home = Robolectric.buildActivity(Act_home.class).setup().get();
        home.findViewById(R.id.home_txt_addresses).performClick();
        Act_addresses list = Robolectric.buildActivity(Act_addresses.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Opened from home, the list hides its continue button, and a row tap opens that address
        // for editing; row 0 is address 11.
        assertEquals(View.GONE, list.findViewById(R.id.purchase_addresses_txt_continue).getVisibility());
        row(list, R.id.purchase_addresses_rview, 0).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(11, ((Address) edit.getSerializableExtra("editAddress")).getId());

        // The device's swipe: through the list's ItemTouchHelper callback
        RecyclerView recycler = list.findViewById(R.id.purchase_addresses_rview);
        // ItemTouchHelper has no public getter for its callback, so the private mCallback field is
        // read by reflection. The helper is the list's first item decoration, where
        // attachToRecyclerView registers it.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(recycler.getItemDecorationAt(0)))
                .onSwiped(recycler.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        // Swiping row 1 left deletes that address. The list shrinks to one row, the stored
        // customer keeps one address, and a fresh sign-in shows only address 11.
        TestServer.await(() -> recycler.getAdapter().getItemCount() == 1);
        assertEquals(1, AppUtils.getCart(app).getAddresses().size());
        assertEquals(11, TestServer.signIn("mario.rossi@example.com", "Password123").getAddresses().get(0).getId());
    }
}
